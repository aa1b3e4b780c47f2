/*
 * Puts a mediation platform behind the calls the SDK manager makes. Each platform implements
 * start-up, consent, debugging, muting and configuration. User id, game level and extra parameters
 * default to a debug log that names the implementing class, and a platform that needs those
 * settings overrides the default.
 */
package com.adsdk.core;

import android.app.Activity;
import android.content.Context;

import com.adsdk.android.ads.OnSdkInitializationListener;
import com.adsdk.android.ads.config.OxSdkConfigurationImpl;

/**
 * What the SDK manager asks of a mediation platform. Settings that a platform has no use for are
 * ignored by default.
 */
public interface AdSdk {

    /**
     * Shared by every platform; getSdkVersion prefixes it, giving "OxAdSdk v1.0.0".
     */
    String SDK_VERSION = "1.0.0";

    void initialize(Context context, OnSdkInitializationListener listener);

    void setHasUserConsent(boolean hasUserConsent, Context context);

    default void setUserId(Context context, String userId) {
        AdLogger.logDebug("setUserId is not used by " + getClass().getSimpleName());
    }

    default void setGameLevel(Context context, int level) {
        AdLogger.logDebug("setGameLevel is not used by " + getClass().getSimpleName());
    }

    default void setExtraParameter(Context context, String key, String value) {
        AdLogger.logDebug("setExtraParameter is not used by " + getClass().getSimpleName());
    }

    void showMediationDebugger(Activity activity);

    void enableDebug(boolean debug);

    boolean isSdkInitialed();

    boolean shouldShowConsentDialog();

    OxSdkConfigurationImpl getSdkConfiguration();

    void setMute(Context context, boolean mute);

    default String getSdkVersion() {
        return "OxAdSdk v" + SDK_VERSION;
    }
}
