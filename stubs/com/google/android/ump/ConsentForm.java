/* Stand-in for Google's User Messaging Platform consent form (not served here): its listener. */
package com.google.android.ump;

public class ConsentForm {

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
