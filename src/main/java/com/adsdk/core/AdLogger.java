/*
 * Sends SDK log messages to logcat under one fixed tag when a static switch is on, prefixing each
 * with the active mediation platform. Plain and tagged variants exist for each level; tagged ones
 * put the caller's tag before the prefix.
 */
package com.adsdk.core;

import android.content.Context;
import android.util.Log;

import com.adsdk.android.ads.OxAdSdkManager;

public class AdLogger {

    public static final String TAG = "OxAdSdk";

    /**
     * Starts false, so every log method stays silent until setEnabled(true) is called.
     */
    public static boolean enabled;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void logError(String message) {
        if (enabled) {
            // The prefix is looked up on each call, so it follows the manager's current platform
            // rather than one fixed at startup.
            Log.e(TAG, getMediationPrefix() + message);
        }
    }

    public static void logInfo(String message) {
        if (enabled) {
            Log.i(TAG, getMediationPrefix() + message);
        }
    }

    public static void logWarning(String message) {
        if (enabled) {
            Log.w(TAG, getMediationPrefix() + message);
        }
    }

    public static void logDebug(String message) {
        if (enabled) {
            Log.d(TAG, getMediationPrefix() + message);
        }
    }

    public static void logErrorTagged(String tag, String message) {
        if (enabled) {
            String log = getMediationPrefix() + message;
            // For tag Banner and message x on platform 0 this gives "[Banner] [Mediation: MAX],
            // x".
            Log.e(TAG, "[" + tag + "] " + log);
        }
    }

    public static void logWarningTagged(String tag, String message) {
        if (enabled) {
            String log = getMediationPrefix() + message;
            Log.w(TAG, "[" + tag + "] " + log);
        }
    }

    public static void logDebugTagged(String tag, String message) {
        if (enabled) {
            String log = getMediationPrefix() + message;
            Log.d(TAG, "[" + tag + "] " + log);
        }
    }

    /**
     * Empty until the manager reports initialized and has a context; platform 0 maps to MAX, 1 to
     * AdMob, any other value to no prefix.
     */
    public static String getMediationPrefix() {
        if (!OxAdSdkManager.getInstance().isSdkInitialed()) {
            return "";
        }

        Context context = OxAdSdkManager.getInstance().getContext();
        if (context == null) {
            return "";
        }

        int platform = OxAdSdkManager.getInstance().getMediationPlatform(context);
        if (platform == 0) {
            return "[Mediation: MAX], ";
        } else if (platform == 1) {
            return "[Mediation: AdMob], ";
        } else {
            return "";
        }
    }
}
