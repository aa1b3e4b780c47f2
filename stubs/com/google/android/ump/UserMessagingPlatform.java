/*
 * Stand-in for Google's User Messaging Platform (not served here): a consent service, kept plain.
 * No form is drawn: a form that is due is shown and dismissed on the main looper, leaving consent
 * obtained, as when the user answers it.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class UserMessagingPlatform {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static ConsentInformation getConsentInformation(Context context) {
        return ConsentInformation.getInstance();
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        handler.post(() -> {
            if (ConsentInformation.getInstance().getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                showForm("consent");
            }
            listener.onConsentFormDismissed(null);
        });
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        handler.post(() -> {
            if (!ConsentInformation.getInstance().isConsentFormAvailable()) {
                listener.onConsentFormDismissed(new FormError("Privacy options form is not required."));
                return;
            }
            showForm("privacy options");
            listener.onConsentFormDismissed(null);
        });
    }

    private static void showForm(String name) {
        Log.i("UserMessagingPlatform", name + " form shown and dismissed");
        ConsentInformation.getInstance().setConsentStatus(ConsentInformation.ConsentStatus.OBTAINED);
    }
}
