/*
 * Stand-in for AndroidX AppCompat's AppCompatCheckBox (an AAR, not served as a jar here): the
 * framework CheckBox does the work.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class AppCompatCheckBox extends CheckBox {

    /**
     * Only this constructor exists here; AppCompat's AppCompatCheckBox also has (Context) and
     * three-argument forms.
     */
    public AppCompatCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
