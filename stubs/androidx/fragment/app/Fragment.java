/*
 * Stand-in for AndroidX Fragment's Fragment (an AAR, not served as a jar here): the framework's
 * android.app.Fragment does the work.
 */
package androidx.fragment.app;

@SuppressWarnings("deprecation")
public class Fragment extends android.app.Fragment {
}
