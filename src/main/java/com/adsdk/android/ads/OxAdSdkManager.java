/*
 * A process-wide singleton that picks one of two mediation backends by an integer code, keeps it
 * in mAdManager and forwards most AdSdk calls to it. Forwarded calls are skipped while no backend
 * has been chosen. The chosen code is saved through MediationPrefs, so the one-argument initialize
 * reuses the last saved platform. The switch methods replace the backend later, and one of them
 * takes the code from the Firebase Remote Config key "ad_md_style". The class also holds a debug
 * flag, an event callback and a flag for logging events, and hands event tracking and LTV lookups
 * to static helpers.
 */
package com.adsdk.android.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.adsdk.core.AdLogger;
import com.adsdk.core.AdMobSdkImpl;
import com.adsdk.core.AdSdk;
import com.adsdk.core.AppLovinSdkImpl;
import com.adsdk.core.EventTracker;
import com.adsdk.core.GameLevelStore;
import com.adsdk.core.KeywordsManager;
import com.adsdk.core.LtvTracker;
import com.adsdk.core.MediationPrefs;
import com.adsdk.core.OpenWrapHelper;
import com.adsdk.core.UnityGdprConsent;
import com.adsdk.android.ads.config.OxSdkConfigurationImpl;
import com.adsdk.android.ads.util.OxRemoteConfigHelper;
import com.amazon.device.ads.AdRegistration;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mobilefuse.sdk.MobileFuseSettings;

/**
 * Wrapper class of mediation platform
 */
public class OxAdSdkManager implements AdSdk {
    private static final String TAG = "AdSdkManager";

    /**
     * volatile is required for the double-checked locking in getInstance, so that another thread
     * never sees a partly built instance.
     */
    private static volatile OxAdSdkManager instance;
    private AdEventCallback mAdEventCallback;
    private Context mContext;
    private AdSdk mAdManager;

    private boolean mDebugEnabled = false;
    private boolean isLogTaEvent = false;
    /**
     * Only stored and returned here; initialize and the switch methods never read it.
     */
    private int mDefaultMediationPlatform = 0;

    private OxAdSdkManager() {
    }

    public static OxAdSdkManager getInstance() {
        if (instance == null) {
            synchronized (OxAdSdkManager.class) {
                if (instance == null) {
                    instance = new OxAdSdkManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void initialize(Context context, OnSdkInitializationListener listener) {
        this.initialize(context, getMediationPlatform(context), listener);
    }

    public void initialize(Context context, int mediationPlatform, OnSdkInitializationListener listener) {
        // Only the application context is kept, so the singleton never holds on to an Activity.
        this.mContext = context.getApplicationContext();
        // 0 = AppLovin, 1 = AdMob
        switch (mediationPlatform) {
            case 0:
                mAdManager = AppLovinSdkImpl.getInstance();
                break;
            case 1:
                mAdManager = AdMobSdkImpl.getInstance();
                break;
            default:
                throw new IllegalArgumentException("Unknown Platform");
        }
        // The code is saved before initialization starts, so a later initialize(context, listener)
        // picks the same backend.
        MediationPrefs.setMediationType(context, mediationPlatform);
        // When the backend is already up, the listener is called at once on the calling thread,
        // and the one-time setup in the else branch is skipped.
        if (isSdkInitialed()) {
            if (listener != null) {
                listener.onInitializationComplete();
            }
        } else {
            mAdManager.initialize(context, listener);
            OpenWrapHelper.setStoreUrlFromPackage(context);
            GameLevelStore.getInstance().init(context);
            KeywordsManager.getInstance().initialize(context);
        }
    }

    @Override
    public void setHasUserConsent(boolean hasUserConsent, Context context) {
        if (mAdManager != null) {
            mAdManager.setHasUserConsent(hasUserConsent, context);
        }
        // Unity GDPR consent is stored even when no backend has been chosen yet.
        UnityGdprConsent.setGdprConsent(context, hasUserConsent);
    }

    @Override
    public void setUserId(Context context, String userId) {
        if (mAdManager != null) {
            mAdManager.setUserId(context, userId);
        }
    }

    @Override
    public void setGameLevel(Context context, int level) {
        if (mAdManager != null) {
            mAdManager.setGameLevel(context, level);
        }
        // The level store is updated whether or not a backend exists, so a level set before
        // initialize is kept.
        GameLevelStore.getInstance().setGameLevel(level);
    }

    @Override
    public void showMediationDebugger(Activity activity) {
        if (mAdManager != null) {
            mAdManager.showMediationDebugger(activity);
        }
    }

    @Override
    public void enableDebug(boolean debug) {
        this.mDebugEnabled = debug;
        AdLogger.setEnabled(debug);
        if (mAdManager != null) {
            mAdManager.enableDebug(debug);
        }
        // APS and MobileFuse test modes follow the same flag, whichever backend is active.
        enableApsDebug(debug);
        MobileFuseSettings.setTestMode(debug);
    }

    private void enableApsDebug(boolean debug) {
        AdRegistration.enableLogging(debug);
        AdRegistration.enableTesting(debug);
    }

    @Override
    public boolean isSdkInitialed() {
        // Returns false before any initialize or switch call.
        return mAdManager != null && mAdManager.isSdkInitialed();
    }

    @Override
    public boolean shouldShowConsentDialog() {
        return mAdManager != null && mAdManager.shouldShowConsentDialog();
    }

    @Override
    public OxSdkConfigurationImpl getSdkConfiguration() {
        if (mAdManager == null) {
            // With no backend chosen, every call returns a fresh default configuration object.
            return new OxSdkConfigurationImpl();
        } else {
            return mAdManager.getSdkConfiguration();
        }
    }

    @Override
    public void setExtraParameter(Context context, String key, String value) {
        if (mAdManager != null) {
            mAdManager.setExtraParameter(context, key, value);
        }
    }

    @Override
    public void setMute(Context context, boolean mute) {
        if (mAdManager != null) {
            mAdManager.setMute(context, mute);
        }
    }

    public int getMediationPlatform(Context context) {
        return MediationPrefs.getMediationType(context);
    }

    public void setDefaultMediationPlatform(int defaultMediationPlatform) {
        mDefaultMediationPlatform = defaultMediationPlatform;
    }

    public int getDefaultMediationPlatform() {
        return mDefaultMediationPlatform;
    }

    /**
     * Unlike initialize, this replaces mAdManager before checking the saved code, and it never
     * runs the store URL, level store or keyword setup. For example, with 0 saved and 1 requested
     * while AdMob is not yet up, it saves 1 and initializes AdMob. With 1 saved and 1 requested
     * while AdMob is not up, it falls through to initialize.
     */
    public void switchMediationPlatform(Context context, int mediationPlatform, OnSdkInitializationListener listener) {
        this.mContext = context.getApplicationContext();
        switch (mediationPlatform) {
            case 0:
                mAdManager = AppLovinSdkImpl.getInstance();
                break;
            case 1:
                mAdManager = AdMobSdkImpl.getInstance();
                break;
            default:
                throw new IllegalArgumentException("Unknown Platform");
        }
        int currentMediationType = getMediationPlatform(context);
        // Same platform already running: report completion right away.
        if (mediationPlatform == currentMediationType && isSdkInitialed()) {
            if (listener != null) {
                listener.onInitializationComplete();
            }
            return;
        }

        // The saved code is written only when it differs. If the new backend is already
        // initialized, for example from an earlier switch, completion is reported without another
        // initialize.
        if (mediationPlatform != currentMediationType) {
            MediationPrefs.setMediationType(context, mediationPlatform);
            if (isSdkInitialed()) {
                if (listener != null) {
                    listener.onInitializationComplete();
                }
                return;
            }
        }
        mAdManager.initialize(context, listener);
    }

    public int switchMediationPlatformByRemoteConfig(Context context, OnSdkInitializationListener listener) {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // Only the value 1 selects AdMob; any other value, such as 0 or 2, selects AppLovin (code
        // 0).
        long config = remoteConfig.getLong("ad_md_style");
        final int platform;
        if (config == 1L) {
            platform = 1;
        } else {
            platform = 0;
        }
        switchMediationPlatform(context, platform, listener);
        // Returns the code that was applied, so the caller knows which backend is now active.
        return platform;
    }

    public void onRemoteConfigFetchCompleted() {
        OxRemoteConfigHelper.saveGdprTool();
    }

    public Context getContext() {
        return mContext;
    }

    public boolean isDebugEnabled() {
        return mDebugEnabled;
    }

    public AdEventCallback getAdEventCallback() {
        return mAdEventCallback;
    }

    public void setAdEventCallback(AdEventCallback adEventCallback) {
        this.mAdEventCallback = adEventCallback;
    }

    public void setIsLogTaEvent(boolean isLogTaEvent) {
        this.isLogTaEvent = isLogTaEvent;
    }

    public boolean isLogTaEvent() {
        return isLogTaEvent;
    }

    public int getFrequencyOfEvent(int eventType) {
        return EventTracker.getEventFrequency(eventType);
    }

    public void trackEvent(String eventName, Bundle bundle) {
        EventTracker.sendWithSdkInfo(eventName, bundle);
    }

    public double getLtAdValue() {
        return LtvTracker.getLtv();
    }
}
