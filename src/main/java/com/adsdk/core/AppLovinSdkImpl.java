/*
 * Initializes the AppLovin SDK with MAX as mediation provider through a lazily created singleton,
 * queuing OnSdkInitializationListener callbacks until it finishes. When the SDK reports
 * completion, onSdkInitialized passes the disabled ad unit list into the SDK settings, marks the
 * wrapper initialized, copies the SDK's consent dialog state into consentConfig, notifies and
 * clears the queued listeners and calls ConsentManager.INSTANCE.onResume. Other methods forward
 * mute, consent, user id and extra parameters to the SDK, and setGameLevel feeds KeywordsManager's
 * deep-user flag.
 */
package com.adsdk.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.adsdk.android.ads.OnSdkInitializationListener;
import com.adsdk.android.ads.config.OxSdkConfiguration;
import com.adsdk.android.ads.config.OxSdkConfigurationImpl;
import com.adsdk.android.ads.util.OxRemoteConfigHelper;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;

import java.util.ArrayList;

public class AppLovinSdkImpl implements AdSdk {

    public volatile boolean initialized;
    public final ArrayList<OnSdkInitializationListener> initListeners = new ArrayList<>();
    public boolean verboseLogging = false;
    public final OxSdkConfigurationImpl consentConfig = new OxSdkConfigurationImpl();

    public Context context;
    public static volatile AppLovinSdkImpl instance;

    public static AppLovinSdkImpl getInstance() {
        if (instance == null) {
            synchronized (AppLovinSdkImpl.class) {
                if (instance == null) {
                    instance = new AppLovinSdkImpl();
                }
            }
        }
        return instance;
    }

    /**
     * 进行SDK初始化
     *
     * @param context  传入当前调用的上下文
     * @param listener 初始化结果监听器
     */
    @Override
    public void initialize(Context context, OnSdkInitializationListener listener) {
        this.context = context.getApplicationContext();
        // An initialized SDK answers a given listener at once and never starts initialization
        // again.
        if (isSdkInitialed()) {
            if (listener != null) {
                listener.onInitializationComplete();
            }
            return;
        }

        Log.i(AdLogger.TAG, getSdkVersion() + " (MAX) is initializing...");

        initialized = false;
        // Listeners from repeated calls before completion are all kept and answered together in
        // onSdkInitialized.
        if (listener != null) {
            initListeners.add(listener);
        }

        // Set on the SDK instance before initializeSdk is called, so the provider is in place when
        // initialization begins.
        AppLovinSdk.getInstance(context).setMediationProvider("max");
        AppLovinSdk.initializeSdk(context, config -> {
            onSdkInitialized("MAX", context, config);
        });

        // This Activity-only step runs right after initialization is started, without waiting for
        // it to finish; an application context skips it.
        if (context instanceof Activity) {
            initAdInspector((Activity) context);
        }
    }

    private void onSdkInitialized(String mediationName, Context context, AppLovinSdkConfiguration config) {
        // Runs before initialized is set, so the extra parameter is in the settings before any
        // listener hears that the SDK is ready.
        applyDisabledAdUnitIds();

        initialized = true;

        Log.i(AdLogger.TAG, getSdkVersion() + " (" + mediationName + ") initialization completed.");

        // 将AppLovin的同意弹窗状态同步到SDK配置
        AppLovinSdkConfiguration.ConsentDialogState state = config.getConsentDialogState();
        // Any state other than APPLIES or DOES_NOT_APPLY, null included, is stored as UNKNOWN,
        // which shouldShowConsentDialog treats as no dialog.
        if (state == AppLovinSdkConfiguration.ConsentDialogState.APPLIES) {
            consentConfig.setConsentDialogState(OxSdkConfiguration.ConsentDialogState.APPLIES);
        } else if (state == AppLovinSdkConfiguration.ConsentDialogState.DOES_NOT_APPLY) {
            consentConfig.setConsentDialogState(OxSdkConfiguration.ConsentDialogState.DOES_NOT_APPLY);
        } else {
            consentConfig.setConsentDialogState(OxSdkConfiguration.ConsentDialogState.UNKNOWN);
        }

        // Clearing after the loop keeps a later completion from notifying the same listeners
        // again.
        for (OnSdkInitializationListener listener : initListeners) {
            if (listener != null) {
                listener.onInitializationComplete();
            }
        }

        initListeners.clear();

        ConsentManager.INSTANCE.onResume(context);
    }

    @Override
    public boolean isSdkInitialed() {
        return initialized;
    }

    /**
     * 启用,关闭Debug模式
     * 启用调试模式时可以在控制台上显示调制日志,方便调用
     *
     * @param enable true则启用,false则关闭
     */
    @Override
    public void enableDebug(boolean enable) {
        this.verboseLogging = enable;
        // Uses the context saved by initialize, so it depends on initialize having run first.
        AppLovinSdk.getInstance(context).getSettings().setVerboseLogging(enable);
    }

    @Override
    public OxSdkConfigurationImpl getSdkConfiguration() {
        return consentConfig;
    }

    /**
     * 显示中介平台的debugger
     *
     * @param context 需要传入Activity
     */
    @Override
    public void showMediationDebugger(Activity context) {
        AppLovinSdk.getInstance(context).showMediationDebugger();
    }

    @Override
    public void setExtraParameter(Context context, String key, String value) {
        AppLovinSdkSettings settings = AppLovinSdk.getInstance(context).getSettings();
        // A null settings object turns the call into a no-op instead of an exception.
        if (settings != null) {
            settings.setExtraParameter(key, value);
        }
    }

    @Override
    public void setMute(Context context, boolean mute) {
        AppLovinSdk.getInstance(context).getSettings().setMuted(mute);
    }

    @Override
    public void setHasUserConsent(boolean hasUserConsent, Context context) {
        AppLovinPrivacySettings.setHasUserConsent(hasUserConsent, context);
    }

    @Override
    public void setGameLevel(Context context, int level) {
        // One-way: reaching the remote threshold sets the deep-user flag and a lower level never
        // clears it; with threshold 10, level 12 sets it and level 5 leaves it unchanged.
        if (level >= OxRemoteConfigHelper.getDepthUserLevel()) {
            KeywordsManager.getInstance().setDeepUser(true);
        }
    }

    @Override
    public void setUserId(Context context, String userId) {
        AppLovinSdk.getInstance(context).setUserIdentifier(userId);
    }

    @Override
    public boolean shouldShowConsentDialog() {
        return getSdkConfiguration().getConsentDialogState() == OxSdkConfiguration.ConsentDialogState.APPLIES;
    }

    public final void applyDisabledAdUnitIds() {
        // A missing or empty value leaves the settings untouched; otherwise the whole string goes
        // in as the disable_b2b_ad_unit_ids extra parameter.
        String disabledIds = SystemInfoUtils.getMetaString(context, "ox.cache.disabled.ids");
        if (TextUtils.isEmpty(disabledIds)) {
            return;
        }

        AppLovinSdkSettings settings = AppLovinSdk.getInstance(context).getSettings();
        if (settings != null) {
            settings.setExtraParameter("disable_b2b_ad_unit_ids", disabledIds);
        }
    }

    public final void initAdInspector(Activity context) {
        ApsAdManager.initialize(context);
    }

    /**
     * 关闭AppLovin core flag
     *
     * @param context 需要传入Context
     */
    public static void disableAppLovinCoreFlag(Context context) {
        AppLovinSdk.getInstance(context).coreSdk.Z().a(false);
    }
}
