/*
 * Stand-in for AndroidX Fragment's FragmentManager (an AAR, not served as a jar here): it hands each
 * call to the activity's framework fragment manager.
 */
package androidx.fragment.app;

@SuppressWarnings("deprecation")
public class FragmentManager {

    private final android.app.FragmentManager manager;

    public FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(manager.beginTransaction());
    }

    public Fragment findFragmentByTag(String tag) {
        return (Fragment) manager.findFragmentByTag(tag);
    }

    public int getBackStackEntryCount() {
        return manager.getBackStackEntryCount();
    }
}
