/*
 * Initializes the Google Mobile Ads SDK through a lazily created singleton and tells each waiting
 * OnSdkInitializationListener when it is ready. initialize stores the application context, answers
 * at once if already initialized, and otherwise queues the listener and either finishes
 * synchronously, when MobileAds already reports its own adapter READY, or starts
 * MobileAds.initialize and finishes in onAdMobInitialized. Both finishing paths set initialized,
 * notify and clear the queued listeners, and then call ConsentManager.INSTANCE.onResume.
 */
package com.adsdk.core;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.adsdk.android.ads.OnSdkInitializationListener;
import com.adsdk.android.ads.config.OxSdkConfiguration;
import com.adsdk.android.ads.config.OxSdkConfigurationImpl;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;

import java.util.ArrayList;
import java.util.Map;

public class AdMobSdkImpl implements AdSdk {

    public volatile boolean initialized;
    public final ArrayList<OnSdkInitializationListener> initListeners = new ArrayList<>();
    public boolean verboseLogging = false;
    public final OxSdkConfigurationImpl consentConfig = new OxSdkConfigurationImpl();

    public Context context;
    public static volatile AdMobSdkImpl instance;

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * object, and the lock keeps two threads from each creating one.
     */
    public static AdMobSdkImpl getInstance() {
        if (instance == null) {
            synchronized (AdMobSdkImpl.class) {
                if (instance == null) {
                    instance = new AdMobSdkImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public void initialize(Context context, OnSdkInitializationListener listener) {
        // Keeping the application context rather than an Activity lets the singleton hold it
        // without being tied to one screen's lifetime.
        this.context = context.getApplicationContext();
        if (isSdkInitialed()) {
            if (listener != null) {
                listener.onInitializationComplete();
            }
            return;
        }

        Log.i(AdLogger.TAG, getSdkVersion() + " (AdMob) is initializing...");

        initialized = false;
        // Listeners from calls made while initialization is pending accumulate here and are all
        // answered together when it completes.
        if (listener != null) {
            initListeners.add(listener);
        }

        // 判断AdMob的SDK是否已经初始化
        try {
            // Any exception from the status query is swallowed, so control falls through to the
            // normal MobileAds.initialize call.
            InitializationStatus status = MobileAds.getInitializationStatus();
            if (status != null) {
                // Readiness is judged only by the entry keyed by the MobileAds class name; a
                // missing entry gives a null state, which fails the READY check.
                AdapterStatus mobAdapterStatus = status.getAdapterStatusMap().get("com.google.android.gms.ads.MobileAds");
                AdapterStatus.State state = mobAdapterStatus == null ? null : mobAdapterStatus.getInitializationState();
                if (AdapterStatus.State.READY == state) {
                    initialized = true;

                    Log.i(AdLogger.TAG, getSdkVersion() + " (AdMob) initialization completed.");

                    for (OnSdkInitializationListener storedListener : initListeners) {
                        if (storedListener != null) {
                            storedListener.onInitializationComplete();
                        }
                    }

                    initListeners.clear();

                    ConsentManager.INSTANCE.onResume(context);
                    return;
                }
            }
        } catch (Exception ignore) {
        }

        // The callback hands the original context argument, not the stored application context, to
        // onAdMobInitialized and its consent step.
        MobileAds.initialize(context, initializationStatus -> onAdMobInitialized("AdMob", context, initializationStatus));
    }

    private void onAdMobInitialized(String mediationName, Context context, InitializationStatus status) {
        initialized = true;
        Log.i(AdLogger.TAG, getSdkVersion() + " (" + mediationName + ") initialization completed.");
        // Per-adapter description, latency and state go straight to Log.d, so they depend on
        // enableDebug and not on AdLogger's switch.
        if (verboseLogging) {
            Map<String, AdapterStatus> statusMap = status.getAdapterStatusMap();
            for (String adapterClass : statusMap.keySet()) {
                AdapterStatus adapterStatus = statusMap.get(adapterClass);
                if (adapterStatus != null) {
                    String log = String.format(
                            "Adapter name: %s, Description: %s, Latency: %d, Sate: %s",
                            adapterClass, adapterStatus.getDescription(), adapterStatus.getLatency(),
                            adapterStatus.getInitializationState());
                    Log.d(AdLogger.TAG, log);
                }
            }
        }

        for (OnSdkInitializationListener storedListener : initListeners) {
            if (storedListener != null) {
                storedListener.onInitializationComplete();
            }
        }
        // Clearing after notifying keeps a later completion from answering the same listeners a
        // second time.
        initListeners.clear();

        ConsentManager.INSTANCE.onResume(context);
    }

    @Override
    public boolean isSdkInitialed() {
        return initialized;
    }

    @Override
    public void enableDebug(boolean enable) {
        this.verboseLogging = enable;
    }

    @Override
    public OxSdkConfigurationImpl getSdkConfiguration() {
        return consentConfig;
    }

    @Override
    public void showMediationDebugger(Activity context) {
        MobileAds.openAdInspector(context, error -> {

        });
    }

    @Override
    public void setMute(Context context, boolean mute) {
    }

    @Override
    public void setHasUserConsent(boolean hasUserConsent, Context context) {
    }

    @Override
    public boolean shouldShowConsentDialog() {
        // True only when the stored state is APPLIES; UNKNOWN and DOES_NOT_APPLY both give false.
        return getSdkConfiguration().getConsentDialogState() == OxSdkConfiguration.ConsentDialogState.APPLIES;
    }
}
