/*
 * Tracks the custom consent screen's lifecycle and turns the stored choice into a consent call to
 * the platform. show records the callback and marks the dialog as showing before it starts the
 * activity. onDialogDismissed clears that flag, forwards any stored choice to OxAdSdkManager, then
 * runs the callback once. needsConsent combines the stored value with the in-memory dismissed
 * flag, which is not persisted.
 */
package com.adsdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.gdpr.ConsentDialogDismissCallback;
import com.adsdk.android.ads.gdpr.custom.CustomConsentActivity;

/**
 * The SDK's own consent screens: opens CustomConsentActivity on its privacy page or its options
 * page, and tells the caller when it closes. The user's choice is kept in getPreferences() under
 * "pref_custom_consent_string": 1 consent, 0 refusal, -1 or absent not chosen.
 */
public class CustomConsentManager {

    private static final String KEY_CONSENT = "pref_custom_consent_string";
    /**
     * volatile, so that the double-checked locking in getInstance publishes a fully built
     * instance.
     */
    private static volatile CustomConsentManager instance;

    private final Context context;
    private final SharedPreferences preferences;
    private boolean dialogShowing;
    private boolean dismissed;
    private ConsentDialogDismissCallback dismissCallback;

    private CustomConsentManager(Context context) {
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences("PrilaRen_consent", Context.MODE_PRIVATE);
    }

    public static CustomConsentManager getInstance(Context context) {
        if (instance == null) {
            synchronized (CustomConsentManager.class) {
                if (instance == null) {
                    // Later calls ignore their context; the instance keeps the application context
                    // of the first caller.
                    instance = new CustomConsentManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * The link given to ConsentManager.init.
     */
    public static String getPrivacyPolicyUrl() {
        return ConsentManager.INSTANCE.getPrivacyPolicyLink();
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public boolean isDialogShowing() {
        return dialogShowing;
    }

    /**
     * While the consent notice counts as dismissed, consent is not asked for.
     */
    public void setDismissed(boolean dismissed) {
        this.dismissed = dismissed;
    }

    /**
     * True while no choice is stored, unless the notice counts as dismissed.
     */
    public boolean needsConsent() {
        // With dismissed false and nothing stored, the fallback -1 is read, so consent is needed.
        // A stored 0 counts as answered, just as 1 does.
        return !dismissed && preferences.getInt(KEY_CONSENT, -1) == -1;
    }

    public void showConsentDialog(Activity activity, ConsentDialogDismissCallback callback) {
        // target_ui 1 opens the consent options; showPrivacyDialog sends 0.
        show(activity, 1, callback);
    }

    public void showPrivacyDialog(Activity activity, ConsentDialogDismissCallback callback) {
        show(activity, 0, callback);
    }

    private void show(Activity activity, int targetUi, ConsentDialogDismissCallback callback) {
        // A second show before the first is dismissed replaces the earlier callback, which is then
        // never called.
        dismissCallback = callback;
        dialogShowing = true;
        activity.startActivity(new Intent(activity, CustomConsentActivity.class).putExtra("target_ui", targetUi));
    }

    /**
     * Called by CustomConsentActivity once it is gone; a stored choice is handed on to the platform
     * and the Unity consent store.
     */
    public void onDialogDismissed() {
        dialogShowing = false;
        int choice = preferences.getInt(KEY_CONSENT, -1);
        if (choice != -1) {
            OxAdSdkManager.getInstance().setHasUserConsent(choice == 1, context);
        }
        // The field is cleared before the callback runs. A callback that opens the dialog again
        // therefore keeps its new callback instead of having it wiped afterwards.
        ConsentDialogDismissCallback callback = dismissCallback;
        dismissCallback = null;
        if (callback != null) {
            callback.onDismiss();
        }
    }
}
