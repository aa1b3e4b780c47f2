/*
 * Reads and writes the chosen mediation platform as an int under its own key, in a preferences
 * file that UnityGdprConsent also uses. The fallback is fetched from OxAdSdkManager on every read,
 * so changing the recorded default changes what a read returns until a platform is stored.
 */
package com.adsdk.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.adsdk.android.ads.OxAdSdkManager;

/**
 * The persisted mediation platform, 0 AppLovin MAX or 1 AdMob. Until one is stored, or without a
 * context, it is the default that OxAdSdkManager.setDefaultMediationPlatform recorded.
 */
public class MediationPrefs {

    private static final String KEY_MEDIATION_TYPE = "mediation_type";

    public static int getMediationType(Context context) {
        int defaultType = OxAdSdkManager.getInstance().getDefaultMediationPlatform();
        return context == null ? defaultType : preferences(context).getInt(KEY_MEDIATION_TYPE, defaultType);
    }

    public static void setMediationType(Context context, int mediationType) {
        preferences(context).edit().putInt(KEY_MEDIATION_TYPE, mediationType).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("PrilaRen_common_key_values", Context.MODE_PRIVATE);
    }
}
