/*
 * Stand-in for the AppLovin MAX SDK (not served here): an ad service, kept plain. Initialization
 * completes on the main looper, as it does in the real SDK, with a configuration whose consent
 * state follows the user's region: the system property "stubs.subjectToGdpr" ("true" for a user
 * subject to GDPR; not subject by default).
 */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * showMediationDebugger opens no screen; it only sets a flag and logs. The settings, targeting
 * data, mediation provider and user identifier are stored and read back but change no ad. Each
 * initializeSdk call builds a fresh configuration, so the consent state is read from the system
 * property again.
 */
public class AppLovinSdk {

    private static final String TAG = "AppLovinSdk";
    private static AppLovinSdk instance;

    /**
     * The SDK's internal core, reached into by name.
     */
    public final CoreSdk coreSdk = new CoreSdk();

    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private final AppLovinTargetingData targetingData = new AppLovinTargetingData();
    private volatile AppLovinSdkConfiguration configuration;
    private String mediationProvider;
    private String userIdentifier;
    private boolean mediationDebuggerShown;

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        AppLovinSdk sdk = getInstance(context);
        new Handler(Looper.getMainLooper()).post(() -> {
            sdk.configuration = new AppLovinSdkConfiguration();
            Log.i(TAG, "initialized, consent dialog state " + sdk.configuration.getConsentDialogState());
            listener.onSdkInitialized(sdk.configuration);
        });
    }

    public boolean isInitialized() {
        return configuration != null;
    }

    public AppLovinSdkConfiguration getConfiguration() {
        return configuration;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public AppLovinTargetingData getTargetingData() {
        return targetingData;
    }

    public void setMediationProvider(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }

    public String getMediationProvider() {
        return mediationProvider;
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }

    public String getUserIdentifier() {
        return userIdentifier;
    }

    public void showMediationDebugger() {
        mediationDebuggerShown = true;
        Log.i(TAG, "mediation debugger shown");
    }

    public boolean isMediationDebuggerShown() {
        return mediationDebuggerShown;
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static class CoreSdk {
        private final CoreFlag flag = new CoreFlag();

        public CoreFlag Z() {
            return flag;
        }
    }

    public static class CoreFlag {
        private boolean enabled = true;

        public void a(boolean enabled) {
            this.enabled = enabled;
        }
    }
}
