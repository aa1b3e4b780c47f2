/*
 * Accumulates ad revenue into a lifetime value stored as a float in SharedPreferences and mirrors
 * a coarse text form of it to a Firebase user property.
 */
package com.adsdk.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.adsdk.android.ads.OxAdSdkManager;

import java.util.Locale;

public class LtvTracker {

    private static final String LTV_SP_KEY = "PrilaRen_ad_ltv";
    private static final String LTV_SP_PROPERTY_KEY = "pref_key_ad_ltv";

    public static void addLtv(double value) {
        // Zero, negative and no-context calls change nothing.
        if (value <= 0) {
            return;
        }

        Context context = OxAdSdkManager.getInstance().getContext();
        if (context == null) {
            return;
        }

        SharedPreferences sp = context.getSharedPreferences(LTV_SP_KEY, Context.MODE_PRIVATE);
        double oldLtv = sp.getFloat(LTV_SP_PROPERTY_KEY, 0);
        double newLtv = oldLtv + value;
        // Stored as a float, so the running sum is rounded to float precision on each add.
        sp.edit().putFloat(LTV_SP_PROPERTY_KEY, (float) newLtv).apply();
        AdLogger.logInfo("LTV => " + newLtv);

        String oldUserProperty = formatLtv(oldLtv);
        String newUserProperty = formatLtv(newLtv);

        // The property is set only when the text changes, e.g. 3.47 plus 0.05 gives 3.52, turning
        // "3.4" into "3.5".
        if (!oldUserProperty.equals(newUserProperty)) {
            KeywordsManager.getInstance().setLtvUserProperty(context, newUserProperty);
        }
    }

    public static String formatLtv(double value) {
        String result;
        // Below 20 one truncated decimal is kept, so 3.47 gives 3.4; from 20 on only the truncated
        // integer, so 25.9 gives 25.
        if (value < 20) {
            int integer = (int) value;
            int decimal = ((int) (value * 10)) % 10;
            result = String.format(Locale.getDefault(), "%d.%d", integer, decimal);
        } else {
            result = String.valueOf((int) value);
        }
        return result;
    }

    public static double getLtv() {
        Context context = OxAdSdkManager.getInstance().getContext();
        if (context == null) {
            // -1 means no context; with a context but nothing stored the result is 0.
            return -1;
        }

        SharedPreferences sp = context.getSharedPreferences(LTV_SP_KEY, Context.MODE_PRIVATE);
        return sp.getFloat(LTV_SP_PROPERTY_KEY, 0);
    }
}
