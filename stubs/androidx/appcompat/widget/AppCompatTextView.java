/*
 * Stand-in for AndroidX AppCompat's AppCompatTextView (an AAR, not served as a jar here): the
 * framework TextView does the work.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AppCompatTextView extends TextView {

    /**
     * Only this constructor exists here; AppCompat's AppCompatTextView also has (Context) and
     * three-argument forms.
     */
    public AppCompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
