/*
 * Keeps one boolean in the preferences file it shares with MediationPrefs. setGdprConsent writes
 * the value, and ensureGdprConsent writes false only when the key is missing, so a stored answer
 * is never overwritten by that default.
 */
package com.adsdk.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The GDPR consent kept for Unity, stored whichever mediation platform is in use.
 */
public class UnityGdprConsent {

    private static final String KEY_UNITY_GDPR_CONSENT = "unity_gdpr_consent";

    public static void setGdprConsent(Context context, boolean hasUserConsent) {
        preferences(context).edit().putBoolean(KEY_UNITY_GDPR_CONSENT, hasUserConsent).apply();
    }

    /**
     * For a user subject to GDPR no consent is assumed: until the user gives it, it is stored as
     * refused.
     */
    public static void ensureGdprConsent(Context context) {
        if (!preferences(context).contains(KEY_UNITY_GDPR_CONSENT)) {
            setGdprConsent(context, false);
        }
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("PrilaRen_common_key_values", Context.MODE_PRIVATE);
    }
}
