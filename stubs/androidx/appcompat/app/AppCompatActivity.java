/*
 * Stand-in for AndroidX AppCompat's AppCompatActivity (an AAR, not served as a jar here). It is the
 * framework Activity with the support fragment manager, which works through the framework's own
 * fragment manager.
 */
package androidx.appcompat.app;

import android.app.Activity;

import androidx.fragment.app.FragmentManager;

public class AppCompatActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        // Wraps the framework fragment manager in a new object on each call, whereas AndroidX's
        // AppCompatActivity keeps its own manager, separate from getFragmentManager.
        return new FragmentManager(getFragmentManager());
    }
}
