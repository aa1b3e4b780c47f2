/*
 * Bridges a Unity game to an ad SDK through one shared instance: the game calls these methods with
 * an ad id string, and the calls are forwarded to OxAdSdkManager, OxConsentManager or a per-id
 * format helper (interstitial, rewarded, banner, MREC). Helper listeners turn SDK events into JSON
 * objects with a "type" field (and "ad_id" for ad events), which sendMessage posts to Unity from a
 * small thread pool. Interstitial and rewarded helpers live in synchronized maps and are used on
 * the caller's thread. Banner and MREC helpers, their containers and their positions are mostly
 * handled inside UI-thread runnables. A format's load must come before its show, setters or
 * destroy, since those look up the helper that load creates.
 */
package com.prilaren.oxforunity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.adsdk.android.ads.AdEventCallback;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.OxAdjustTokens;
import com.adsdk.android.ads.banner.BannerAdListener;
import com.adsdk.android.ads.banner.OxBannerAdHelper;
import com.adsdk.android.ads.gdpr.GDPRTool;
import com.adsdk.android.ads.gdpr.OxConsentManager;
import com.adsdk.android.ads.interstitial.InterstitialAdListener;
import com.adsdk.android.ads.interstitial.OxInterstitialAdHelper;
import com.adsdk.android.ads.mrec.MrecAdListener;
import com.adsdk.android.ads.mrec.OxMrecAdHelper;
import com.adsdk.android.ads.rewarded.AdReward;
import com.adsdk.android.ads.rewarded.OxRewardedAdHelper;
import com.adsdk.android.ads.rewarded.RewardedAdListener;
import com.unity3d.player.UnityPlayer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

import org.json.JSONObject;

/**
 * Holds the ad helpers per ad id, plus the values that the SDK's event callback reads back;
 * obtained only through getInstance because the constructor is private.
 */
public class OxUnityAdManager {

    private static final String TAG = "OxUnityAdManager";

    /**
     * Three core threads deliver messages, so two messages sent one after the other can run at the
     * same time, and this code does not fix the order in which Unity receives them.
     */
    private static final ScheduledThreadPoolExecutor threadPoolExecutor = new ScheduledThreadPoolExecutor(3, new SdkThreadFactory());

    /**
     * Volatile so that the unlocked first check in getInstance sees a fully built instance once
     * another thread has published it.
     */
    private static volatile OxUnityAdManager instance;

    /**
     * Double-checked lazy creation: the locked second check stops two threads that both saw null
     * from each building an instance. The lock is the OxAdSdkManager class object, not this class.
     */
    public static OxUnityAdManager getInstance() {
        if (instance == null) {
            synchronized (OxAdSdkManager.class) {
                if (instance == null) {
                    instance = new OxUnityAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Keyed by the ad id the game passes in; a helper stays here from its first load until
     * destroyInterstitial removes it.
     */
    private final Map<String, OxInterstitialAdHelper> interstitialAdHelperMap = Collections.synchronizedMap(new HashMap<>(2));
    private final Map<String, OxRewardedAdHelper> rewardedAdHelperMap = Collections.synchronizedMap(new HashMap<>(2));
    /**
     * Plain map, read and written inside the UI-thread runnables of the banner methods;
     * isBannerReady and reportShowAdLimitedByClient also read it from the caller's thread.
     */
    private final Map<String, OxBannerAdHelper> bannerAdHelperMap = new HashMap<>(2);
    private final Map<String, OxMrecAdHelper> mRecAdHelperMap = new HashMap<>(2);
    /**
     * One FrameLayout per banner or MREC id, made on first show. Banners and MRECs share this map
     * and adPositionMap, so giving a banner and an MREC the same id would make them share a
     * container and a position.
     */
    private final Map<String, ViewGroup> adContainerMap = new HashMap<>(2);
    /**
     * Position code recorded by loadBanner or loadMRec and turned into gravity by
     * requireAdContainer. Load writes it in the same UI-thread runnable that stores the helper,
     * and destroy removes both, so a stored helper always has a position.
     */
    private final Map<String, Integer> adPositionMap = new HashMap<>(2);

    /**
     * Null until setAdjustTokens is called; the SDK callback reads this field on each request, so
     * a later update takes effect without initializing again.
     */
    private OxAdjustTokens oxAdjustTokens;
    /**
     * -1 marks "not set yet" until setDayCountSinceInstall stores a value; like the tokens, it is
     * read lazily through the callback.
     */
    private int dayCountSinceInstall = -1;

    private OxUnityAdManager() {
    }

    /**
     * Starts the SDK with the current activity and sends OnSdkInitializedCallback when the SDK
     * reports completion. It then registers a callback that returns this instance's token and
     * day-count fields. The callback is registered only after initialize returns, and nothing
     * happens without an activity.
     */
    void initializeSdk() {
        Activity activity = ContextHolder.activity();
        if (activity == null) {
            Log.w(TAG, "initializeSdk, current activity is null");
            return;
        }
        OxAdSdkManager.getInstance().initialize(activity, this::sendSdkInitializedMessage);
        OxAdSdkManager.getInstance().setAdEventCallback(new AdEventCallback() {
            @Override
            public OxAdjustTokens getAdjustTokens() {
                return oxAdjustTokens;
            }

            @Override
            public int getDayCountSinceInstall() {
                return dayCountSinceInstall;
            }
        });
    }

    /**
     * Same as initializeSdk but passes a mediation platform code through to the SDK. The
     * registered callback also overrides onTrackEvent, but only to defer to the default behaviour.
     */
    void initialSdk(int mediation) {
        Activity activity = ContextHolder.activity();
        if (activity == null) {
            Log.w(TAG, "initializeSdk, current activity is null");
            return;
        }
        OxAdSdkManager.getInstance().initialize(activity, mediation, this::sendSdkInitializedMessage);
        OxAdSdkManager.getInstance().setAdEventCallback(new AdEventCallback() {
            @Override
            public OxAdjustTokens getAdjustTokens() {
                return oxAdjustTokens;
            }

            @Override
            public int getDayCountSinceInstall() {
                return dayCountSinceInstall;
            }

            @Override
            public void onTrackEvent(String eventName, Bundle eventBundle) {
                super.onTrackEvent(eventName, eventBundle);
            }
        });
    }

    boolean isSdkInitialized() {
        return OxAdSdkManager.getInstance().isSdkInitialed();
    }

    boolean isLogTaEvent() {
        return OxAdSdkManager.getInstance().isLogTaEvent();
    }

    void setIsLogTaEvent(boolean isLogTaEvent) {
        OxAdSdkManager.getInstance().setIsLogTaEvent(isLogTaEvent);
    }

    /**
     * Reuses the initialization completion handler, so Unity gets another OnSdkInitializedCallback
     * once the switch finishes.
     */
    public void switchMediationPlatform(int mediation) {
        Activity activity = ContextHolder.activity();
        if (activity == null) {
            Log.w(TAG, "switchMediationPlatform, current activity is null");
            return;
        }

        OxAdSdkManager.getInstance().switchMediationPlatform(activity, mediation, this::sendSdkInitializedMessage);
    }

    /**
     * Produces {"type":"OnSdkInitializedCallback"} with no ad_id, since it concerns the SDK as a
     * whole.
     */
    private void sendSdkInitializedMessage() {
        JSONObject parameters = new JSONObject();
        JsonUtils.putString(parameters, "type", "OnSdkInitializedCallback");
        sendMessage(parameters);
    }

    public String getSdkVersion() {
        return OxAdSdkManager.getInstance().getSdkVersion();
    }

    /**
     * The result callback forwards the SDK's region decision as "isSubjectToGDPR" inside an
     * OnConsentCheckResult message.
     */
    void initConsentManager(GDPRTool gdprTool, String consentConfig) {
        OxConsentManager.getInstance().initialize(ContextHolder.activity(), gdprTool, consentConfig, isGDPRPolicyRegion -> {
            JSONObject parameters = new JSONObject();
            JsonUtils.putString(parameters, "type", "OnConsentCheckResult");
            JsonUtils.putBoolean(parameters, "isSubjectToGDPR", isGDPRPolicyRegion);
            sendMessage(parameters);
        });
    }

    /**
     * Returns whatever the consent manager reports for the show request; OnConsentDialogDismiss
     * follows later, when the dialog closes.
     */
    boolean showConsentDialog(boolean forceShow) {
        return OxConsentManager.getInstance().showConsentDialog(ContextHolder.activity(), forceShow, () -> {
            JSONObject parameters = new JSONObject();
            JsonUtils.putString(parameters, "type", "OnConsentDialogDismiss");
            sendMessage(parameters);
        });
    }

    void setHasUserConsent(boolean hasUserConsent) {
        OxAdSdkManager.getInstance().setHasUserConsent(hasUserConsent, ContextHolder.context());
    }

    public void setMute(boolean muted) {
        OxAdSdkManager.getInstance().setMute(ContextHolder.context(), muted);
    }

    /**
     * Dropped silently when no activity is current, unlike the loaders, which log a warning.
     */
    public void setGameLevel(int gameLevel) {
        Activity activity = ContextHolder.activity();
        if (activity == null) {
            return;
        }
        OxAdSdkManager.getInstance().setGameLevel(activity, gameLevel);
    }

    /**
     * Stored here only; the SDK reads it back through getDayCountSinceInstall of the callback
     * registered at initialization.
     */
    public void setDayCountSinceInstall(int dayCountSinceInstall) {
        this.dayCountSinceInstall = dayCountSinceInstall;
    }

    /**
     * Static because it needs only the context holder and the SDK singleton, not this instance's
     * maps.
     */
    static int getPlatform() {
        return OxAdSdkManager.getInstance().getMediationPlatform(ContextHolder.context());
    }

    public void setDefaultMediationPlatform(int mediation) {
        OxAdSdkManager.getInstance().setDefaultMediationPlatform(mediation);
    }

    public void enableDebug(boolean debug) {
        OxAdSdkManager.getInstance().enableDebug(debug);
    }

    public boolean isDebugEnabled() {
        return OxAdSdkManager.getInstance().isDebugEnabled();
    }

    /**
     * Hopped to the UI thread because the debugger opens on the current activity.
     */
    public void showMediationDebugger() {
        Utils.safelyRunOnUiThread(() -> OxAdSdkManager.getInstance().showMediationDebugger(ContextHolder.activity()));
    }

    /**
     * A ready ad is not loaded again. Otherwise the helper for this id is reused, or created with
     * its listener on the first call, and then asked to load the given unit. For example,
     * loadInterstitial("main", "unitA") creates and stores a helper; after that ad is shown,
     * loadInterstitial("main", "unitB") reuses the same helper and listener and loads unitB.
     */
    void loadInterstitial(String adId, String unitId) {
        if (isInterstitialReady(adId)) {
            return;
        }
        Activity activity = ContextHolder.activity();
        if (activity == null) {
            Log.w(TAG, "loadInterstitial, current activity is null");
            return;
        }
        OxInterstitialAdHelper oxInterstitialAdHelper = interstitialAdHelperMap.get(adId);
        if (oxInterstitialAdHelper == null) {
            oxInterstitialAdHelper = OxInterstitialAdHelper.createAd(activity, adId);
            // Set once per helper and capturing adId, so every message this listener sends carries
            // the id it was created for.
            oxInterstitialAdHelper.setAdListener(new InterstitialAdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    JSONObject parameters = new JSONObject();
                    JsonUtils.putString(parameters, "ad_id", adId);
                    JsonUtils.putString(parameters, "type", "OnInterstitialLoadedCallback");
                    sendMessage(parameters);
                }

                @Override
                public void onAdLoadFailed(String errorCode, String errorMsg) {
                    super.onAdLoadFailed(errorCode, errorMsg);
                    JSONObject parameters = new JSONObject();
                    JsonUtils.putString(parameters, "ad_id", adId);
                    JsonUtils.putString(parameters, "error", errorMsg);
                    JsonUtils.putString(parameters, "type", "OnInterstitialLoadFailedCallback");
                    sendMessage(parameters);
                }

                @Override
                public void onAdDisplayed() {
                    super.onAdDisplayed();
                    JSONObject parameters = new JSONObject();
                    JsonUtils.putString(parameters, "ad_id", adId);
                    JsonUtils.putString(parameters, "type", "OnInterstitialDisplayedCallback");
                    sendMessage(parameters);
                }

                @Override
                public void onAdDisplayFailed(String errorCode, String errorMsg) {
                    super.onAdDisplayFailed(errorCode, errorMsg);
                    JSONObject parameters = new JSONObject();
                    JsonUtils.putString(parameters, "ad_id", adId);
                    JsonUtils.putString(parameters, "error", errorMsg);
                    JsonUtils.putString(parameters, "type", "OnInterstitialDisplayFailedCallback");
                    sendMessage(parameters);
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    JSONObject parameters = new JSONObject();
                    JsonUtils.putString(parameters, "ad_id", adId);
                    JsonUtils.putString(parameters, "type", "OnInterstitialClickedCallback");
                    sendMessage(parameters);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    JSONObject parameters = new JSONObject();
                    JsonUtils.putString(parameters, "ad_id", adId);
                    JsonUtils.putString(parameters, "type", "OnInterstitialOpenedCallback");
                    sendMessage(parameters);
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    JSONObject parameters = new JSONObject();
                    JsonUtils.putString(parameters, "ad_id", adId);
                    JsonUtils.putString(parameters, "type", "OnInterstitialClosedCallback");
                    sendMessage(parameters);
                }
            });
            // Stored only after the listener is attached, so a looked-up helper always has its
            // listener in place.
            interstitialAdHelperMap.put(adId, oxInterstitialAdHelper);
        }
        oxInterstitialAdHelper.loadAd(unitId);
    }

    /**
     * False both for an id that was never loaded and for one that has been destroyed.
     */
    boolean isInterstitialReady(String adId) {
        OxInterstitialAdHelper helper = interstitialAdHelperMap.get(adId);
        return helper != null && helper.isReady();
    }

    /**
     * An unknown id is ignored without any message, so Unity gets no display-failed callback for
     * it.
     */
    void showInterstitial(String adId, String placement) {
        OxInterstitialAdHelper helper = interstitialAdHelperMap.get(adId);
        if (helper != null) {
            helper.showAd(placement);
        }
    }

    /**
     * Runs on the UI thread; after removal, the next loadInterstitial for the id builds a new
     * helper and listener.
     */
    void destroyInterstitial(String adId) {
        Utils.safelyRunOnUiThread(() -> {
            OxInterstitialAdHelper helper = interstitialAdHelperMap.remove(adId);
            if (helper != null) {
                helper.destroyAd();
            }
        });
    }

    /**
     * Affects only a helper that already exists, so call it after the first loadInterstitial for
     * the id.
     */
    void setInterstitialReloadAfterFailed(String adId, boolean reloadAfterFailed) {
        OxInterstitialAdHelper helper = interstitialAdHelperMap.get(adId);
        if (helper != null) {
            helper.setReloadAfterFailed(reloadAfterFailed);
        }
    }

    /**
     * Mirrors loadInterstitial for rewarded ads: an early return when ready, one helper and
     * listener per id, then a load of the given unit.
     */
    void loadRv(String adId, String unitId) {
        if (isRvReady(adId)) {
            return;
        }
        Activity activity = ContextHolder.activity();
        if (activity == null) {
            Log.w(TAG, "loadRv, current activity is null");
            return;
        }
        OxRewardedAdHelper rewardedAdHelper = rewardedAdHelperMap.get(adId);
        if (rewardedAdHelper == null) {
            rewardedAdHelper = OxRewardedAdHelper.createAd(activity, adId);
            rewardedAdHelper.setAdListener(new RewardedAdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    JSONObject parameters = new JSONObject();
                    JsonUtils.putString(parameters, "ad_id", adId);
                    JsonUtils.putString(parameters, "type", "OnRvLoadedCallback");
                    sendMessage(parameters);
                }

                @Override
                public void onAdLoadFailed(String errorCode, String errorMsg) {
                    super.onAdLoadFailed(errorCode, errorMsg);
                    JSONObject parameters = new JSONObject();
                    JsonUtils.putString(parameters, "ad_id", adId);
                    JsonUtils.putString(parameters, "error", errorMsg);
                    JsonUtils.putString(parameters, "type", "OnRvLoadFailedCallback");
                    sendMessage(parameters);
                }

                @Override
                public void onAdDisplayed() {
                    super.onAdDisplayed();
                    JSONObject parameters = new JSONObject();
                    JsonUtils.putString(parameters, "ad_id", adId);
                    JsonUtils.putString(parameters, "type", "OnRvDisplayedCallback");
                    sendMessage(parameters);
                }

                @Override
                public void onAdDisplayFailed(String errorCode, String errorMsg) {
                    super.onAdDisplayFailed(errorCode, errorMsg);
                    JSONObject parameters = new JSONObject();
                    JsonUtils.putString(parameters, "ad_id", adId);
                    JsonUtils.putString(parameters, "error", errorMsg);
                    JsonUtils.putString(parameters, "type", "OnRvDisplayFailedCallback");
                    sendMessage(parameters);
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    JSONObject parameters = new JSONObject();
                    JsonUtils.putString(parameters, "ad_id", adId);
                    JsonUtils.putString(parameters, "type", "OnRvClickedCallback");
                    sendMessage(parameters);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    JSONObject parameters = new JSONObject();
                    JsonUtils.putString(parameters, "ad_id", adId);
                    JsonUtils.putString(parameters, "type", "OnRvOpenedCallback");
                    sendMessage(parameters);
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    JSONObject parameters = new JSONObject();
                    JsonUtils.putString(parameters, "ad_id", adId);
                    JsonUtils.putString(parameters, "type", "OnRvClosedCallback");
                    sendMessage(parameters);
                }

                // Video start and completion are neither forwarded to Unity nor passed to the
                // default handler.
                @Override
                public void onRewardedVideoStarted() {}

                @Override
                public void onRewardedVideoCompleted() {}

                // The reward's label and amount travel as "reward_label" and "reward_amount" next
                // to the ad id.
                @Override
                public void onUserRewarded(AdReward reward) {
                    super.onUserRewarded(reward);
                    JSONObject parameters = new JSONObject();
                    JsonUtils.putString(parameters, "ad_id", adId);
                    JsonUtils.putString(parameters, "reward_label", reward.getLabel());
                    JsonUtils.putInt(parameters, "reward_amount", reward.getAmount());
                    JsonUtils.putString(parameters, "type", "OnRvRewardedCallback");
                    sendMessage(parameters);
                }
            });
            rewardedAdHelperMap.put(adId, rewardedAdHelper);
        }
        rewardedAdHelper.loadAd(unitId);
    }

    boolean isRvReady(String adId) {
        OxRewardedAdHelper helper = rewardedAdHelperMap.get(adId);
        return helper != null && helper.isReady();
    }

    void showRv(String adId, String placement) {
        OxRewardedAdHelper helper = rewardedAdHelperMap.get(adId);
        if (helper != null) {
            helper.showAd(placement);
        }
    }

    void destroyRv(String adId) {
        Utils.safelyRunOnUiThread(() -> {
            OxRewardedAdHelper helper = rewardedAdHelperMap.remove(adId);
            if (helper != null) {
                helper.destroyAd();
            }
        });
    }

    /**
     * Like the interstitial version, this has no effect until loadRv has created the helper.
     */
    void setRVReloadAfterFailed(String adId, boolean reloadAfterFailed) {
        OxRewardedAdHelper helper = rewardedAdHelperMap.get(adId);
        if (helper != null) {
            helper.setReloadAfterFailed(reloadAfterFailed);
        }
    }

    /**
     * All of the work runs on the UI thread, because the banner helper is created with the
     * activity and later attached to views.
     */
    void loadBanner(String adId, int adPosition, String unitId) {
        Utils.safelyRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Returning here also skips the position update below: with a banner already
                // loaded at position 1, a second loadBanner(id, 2, unit) keeps position 1.
                if (isBannerReady(adId)) {
                    return;
                }
                Activity activity = ContextHolder.activity();
                if (activity == null) {
                    Log.w(TAG, "loadBanner, current activity is null");
                    return;
                }
                OxBannerAdHelper oxBannerAdHelper = bannerAdHelperMap.get(adId);
                if (oxBannerAdHelper == null) {
                    oxBannerAdHelper = OxBannerAdHelper.createAd(activity, adId);
                    oxBannerAdHelper.setAdListener(new BannerAdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            JSONObject parameters = new JSONObject();
                            JsonUtils.putString(parameters, "ad_id", adId);
                            JsonUtils.putString(parameters, "type", "OnBannerLoadedCallback");
                            sendMessage(parameters);
                        }

                        @Override
                        public void onAdLoadFailed(String errorCode, String errorMsg) {
                            super.onAdLoadFailed(errorCode, errorMsg);
                            JSONObject parameters = new JSONObject();
                            JsonUtils.putString(parameters, "ad_id", adId);
                            JsonUtils.putString(parameters, "error", errorMsg);
                            JsonUtils.putString(parameters, "type", "OnBannerLoadFailedCallback");
                            sendMessage(parameters);
                        }

                        // Display and display-failure events are not forwarded for banners; only
                        // load, click, open, close, expand and collapse reach Unity.
                        @Override
                        public void onAdDisplayed() {}

                        @Override
                        public void onAdDisplayFailed(String errorCode, String errorMsg) {}

                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                            JSONObject parameters = new JSONObject();
                            JsonUtils.putString(parameters, "ad_id", adId);
                            JsonUtils.putString(parameters, "type", "OnBannerClickedCallback");
                            sendMessage(parameters);
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            JSONObject parameters = new JSONObject();
                            JsonUtils.putString(parameters, "ad_id", adId);
                            JsonUtils.putString(parameters, "type", "OnBannerOpenedCallback");
                            sendMessage(parameters);
                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            JSONObject parameters = new JSONObject();
                            JsonUtils.putString(parameters, "ad_id", adId);
                            JsonUtils.putString(parameters, "type", "OnBannerClosedCallback");
                            sendMessage(parameters);
                        }

                        @Override
                        public void onAdExpanded() {
                            super.onAdExpanded();
                            JSONObject parameters = new JSONObject();
                            JsonUtils.putString(parameters, "ad_id", adId);
                            JsonUtils.putString(parameters, "type", "OnBannerExpandedCallback");
                            sendMessage(parameters);
                        }

                        @Override
                        public void onAdCollapsed() {
                            super.onAdCollapsed();
                            JSONObject parameters = new JSONObject();
                            JsonUtils.putString(parameters, "ad_id", adId);
                            JsonUtils.putString(parameters, "type", "OnBannerCollapsedCallback");
                            sendMessage(parameters);
                        }
                    });
                    bannerAdHelperMap.put(adId, oxBannerAdHelper);
                }
                // Written on every load that gets this far, even when the helper already existed,
                // so a reload can move the banner before its next show.
                adPositionMap.put(adId, adPosition);
                oxBannerAdHelper.loadAd(unitId);
            }
        });
    }

    /**
     * Looks the id up in the banner, MREC, interstitial and rewarded maps in that order and
     * notifies only the first helper found; an id unknown to all four is ignored.
     */
    void reportShowAdLimitedByClient(String adId, String errorCode, String errorMsg) {
        OxBannerAdHelper bannerAdLoader = bannerAdHelperMap.get(adId);
        if (bannerAdLoader != null) {
            bannerAdLoader.onClientShowingLimitation(errorCode, errorMsg);
            return;
        }
        OxMrecAdHelper mrecAdLoader = mRecAdHelperMap.get(adId);
        if (mrecAdLoader != null) {
            mrecAdLoader.onClientShowingLimitation(errorCode, errorMsg);
            return;
        }
        OxInterstitialAdHelper interstitialAdHelper = interstitialAdHelperMap.get(adId);
        if (interstitialAdHelper != null) {
            interstitialAdHelper.onClientShowingLimitation(errorCode, errorMsg);
            return;
        }
        OxRewardedAdHelper rewardedAdHelper = rewardedAdHelperMap.get(adId);
        if (rewardedAdHelper != null) {
            rewardedAdHelper.onClientShowingLimitation(errorCode, errorMsg);
        }
    }

    /**
     * Read lazily through the callback registered in initializeSdk or initialSdk, so it can be set
     * before or after initialization.
     */
    void setAdjustTokens(OxAdjustTokens oxAdjustTokens) {
        this.oxAdjustTokens = oxAdjustTokens;
    }

    int getFrequencyOfEvent(int rvPlacement) {
        return OxAdSdkManager.getInstance().getFrequencyOfEvent(rvPlacement);
    }

    double getLtAdValue() {
        return OxAdSdkManager.getInstance().getLtAdValue();
    }

    /**
     * Also used by loadBanner to skip a load that is not needed.
     */
    boolean isBannerReady(String adId) {
        OxBannerAdHelper helper = bannerAdHelperMap.get(adId);
        return helper != null && helper.isReady();
    }

    /**
     * Creates the container on first show. Each show reapplies the gravity for the stored
     * position, hands the container to the helper and makes it visible. An id without a helper is
     * ignored.
     */
    void showBanner(String adId, String placement) {
        Utils.safelyRunOnUiThread(() -> {
            OxBannerAdHelper helper = bannerAdHelperMap.get(adId);
            if (helper == null) {
                return;
            }
            ViewGroup adContainer = requireAdContainer(adId);
            helper.showAd(adContainer, placement);
            adContainer.setVisibility(View.VISIBLE);
        });
    }

    /**
     * The helper is hidden first. The container is set to GONE but stays attached and stays in the
     * map, so the next show reuses it.
     */
    void hideBanner(String adId) {
        Utils.safelyRunOnUiThread(() -> {
            OxBannerAdHelper helper = bannerAdHelperMap.get(adId);
            if (helper == null) {
                return;
            }
            helper.hidAd();
            ViewGroup adContainer = adContainerMap.get(adId);
            if (null == adContainer) {
                return;
            }
            adContainer.setVisibility(View.GONE);
        });
    }

    /**
     * Removes the helper, position and container from their maps and detaches the container from
     * its parent, so a later show needs a new loadBanner first.
     */
    void destroyBanner(String adId) {
        Utils.safelyRunOnUiThread(() -> {
            OxBannerAdHelper helper = bannerAdHelperMap.remove(adId);
            adPositionMap.remove(adId);
            if (helper != null) {
                helper.destroyAd();
            }
            ViewGroup adContainer = adContainerMap.remove(adId);
            if (adContainer != null) {
                ViewParent parent = adContainer.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(adContainer);
                }
            }
        });
    }

    /**
     * Ignored for ids with no helper; the start or stop is applied on the UI thread.
     */
    void enableBannerAutoRefresh(String adId, boolean enabled) {
        Utils.safelyRunOnUiThread(() -> {
            OxBannerAdHelper helper = bannerAdHelperMap.get(adId);
            if (helper == null) {
                return;
            }
            if (enabled) {
                helper.startAutoRefresh();
            } else {
                helper.stopAutoRefresh();
            }
        });
    }

    /**
     * Same flow as loadBanner for MREC ads, including the early return that keeps the old position
     * when an ad is already ready.
     */
    void loadMRec(String adId, int adPosition, String unitId) {
        Utils.safelyRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isMRecReady(adId)) {
                    return;
                }
                Activity activity = ContextHolder.activity();
                if (activity == null) {
                    Log.w(TAG, "loadMRec, current activity is null");
                    return;
                }
                OxMrecAdHelper oxMrecAdHelper = mRecAdHelperMap.get(adId);
                if (oxMrecAdHelper == null) {
                    oxMrecAdHelper = OxMrecAdHelper.createAd(activity, adId);
                    oxMrecAdHelper.setAdListener(new MrecAdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            JSONObject parameters = new JSONObject();
                            JsonUtils.putString(parameters, "ad_id", adId);
                            JsonUtils.putString(parameters, "type", "OnMRecLoadedCallback");
                            sendMessage(parameters);
                        }

                        @Override
                        public void onAdLoadFailed(String errorCode, String errorMsg) {
                            super.onAdLoadFailed(errorCode, errorMsg);
                            JSONObject parameters = new JSONObject();
                            JsonUtils.putString(parameters, "ad_id", adId);
                            JsonUtils.putString(parameters, "error", errorMsg);
                            JsonUtils.putString(parameters, "type", "OnMRecLoadFailedCallback");
                            sendMessage(parameters);
                        }

                        // As with banners, display and display-failure events are not sent to
                        // Unity.
                        @Override
                        public void onAdDisplayed() {}

                        @Override
                        public void onAdDisplayFailed(String errorCode, String errorMsg) {}

                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                            JSONObject parameters = new JSONObject();
                            JsonUtils.putString(parameters, "ad_id", adId);
                            JsonUtils.putString(parameters, "type", "OnMRecClickedCallback");
                            sendMessage(parameters);
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            JSONObject parameters = new JSONObject();
                            JsonUtils.putString(parameters, "ad_id", adId);
                            JsonUtils.putString(parameters, "type", "OnMRecOpenedCallback");
                            sendMessage(parameters);
                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            JSONObject parameters = new JSONObject();
                            JsonUtils.putString(parameters, "ad_id", adId);
                            JsonUtils.putString(parameters, "type", "OnMRecClosedCallback");
                            sendMessage(parameters);
                        }

                        @Override
                        public void onAdExpanded() {
                            super.onAdExpanded();
                            JSONObject parameters = new JSONObject();
                            JsonUtils.putString(parameters, "ad_id", adId);
                            JsonUtils.putString(parameters, "type", "OnMRecExpandedCallback");
                            sendMessage(parameters);
                        }

                        @Override
                        public void onAdCollapsed() {
                            super.onAdCollapsed();
                            JSONObject parameters = new JSONObject();
                            JsonUtils.putString(parameters, "ad_id", adId);
                            JsonUtils.putString(parameters, "type", "OnMRecCollapsedCallback");
                            sendMessage(parameters);
                        }
                    });
                    mRecAdHelperMap.put(adId, oxMrecAdHelper);
                }
                adPositionMap.put(adId, adPosition);
                oxMrecAdHelper.loadAd(unitId);
            }
        });
    }

    boolean isMRecReady(String adId) {
        OxMrecAdHelper helper = mRecAdHelperMap.get(adId);
        return helper != null && helper.isReady();
    }

    /**
     * Shares requireAdContainer with banners, so the position recorded by loadMRec decides where
     * the view sits.
     */
    void showMRec(String adId, String placement) {
        Utils.safelyRunOnUiThread(() -> {
            OxMrecAdHelper helper = mRecAdHelperMap.get(adId);
            if (helper == null) {
                return;
            }
            ViewGroup adContainer = requireAdContainer(adId);
            helper.showAd(adContainer, placement);
            adContainer.setVisibility(View.VISIBLE);
        });
    }

    /**
     * Keeps the container attached and GONE, so a later showMRec can reuse it.
     */
    void hideMRec(String adId) {
        Utils.safelyRunOnUiThread(() -> {
            OxMrecAdHelper helper = mRecAdHelperMap.get(adId);
            if (helper == null) {
                return;
            }
            helper.hidAd();
            ViewGroup adContainer = adContainerMap.get(adId);
            if (null == adContainer) {
                return;
            }
            adContainer.setVisibility(View.GONE);
        });
    }

    /**
     * Releases everything stored for the id, in the same order as destroyBanner.
     */
    void destroyMRec(String adId) {
        Utils.safelyRunOnUiThread(() -> {
            OxMrecAdHelper helper = mRecAdHelperMap.remove(adId);
            adPositionMap.remove(adId);
            if (helper != null) {
                helper.destroyAd();
            }
            ViewGroup adContainer = adContainerMap.remove(adId);
            if (adContainer != null) {
                ViewParent parent = adContainer.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(adContainer);
                }
            }
        });
    }

    void enableMRecAutoRefresh(String adId, boolean enabled) {
        Utils.safelyRunOnUiThread(() -> {
            OxMrecAdHelper helper = mRecAdHelperMap.get(adId);
            if (helper == null) {
                return;
            }
            if (enabled) {
                helper.startAutoRefresh();
            } else {
                helper.stopAutoRefresh();
            }
        });
    }

    /**
     * Called only from the UI-thread show methods. On first use it adds a wrap-content,
     * non-clickable FrameLayout to the window root and stores it. The cast to
     * FrameLayout.LayoutParams requires the root to give its children FrameLayout parameters, as a
     * FrameLayout parent does.
     */
    private ViewGroup requireAdContainer(String adId) {
        Activity activity = ContextHolder.activity();
        ViewGroup adContainerView = adContainerMap.get(adId);
        if (adContainerView == null) {
            adContainerView = new FrameLayout(activity);
            adContainerView.setClickable(false);
            ViewGroup rootView = rootView();
            rootView.addView(adContainerView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            adContainerMap.put(adId, adContainerView);
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) adContainerView.getLayoutParams();
        // Re-read on every show, so a position changed by a later load takes effect on the next
        // show.
        layoutParams.gravity = Utils.getAdPosition(adPositionMap.get(adId));
        adContainerView.setLayoutParams(layoutParams);
        return adContainerView;
    }

    /**
     * Prefers the decor view's root when it is a ViewGroup, and otherwise falls back to the decor
     * view itself.
     */
    private ViewGroup rootView() {
        Activity activity = ContextHolder.activity();
        View root = activity.getWindow().getDecorView().getRootView();
        return root instanceof ViewGroup ? (ViewGroup) root : (ViewGroup) activity.getWindow().getDecorView();
    }

    /**
     * Ignored when the id has no banner helper, so call it after loadBanner has run for the id.
     */
    public void setBannerExtraParametersForMax(String adId, String key, String value) {
        Utils.safelyRunOnUiThread(() -> {
            OxBannerAdHelper helper = bannerAdHelperMap.get(adId);
            if (helper != null) {
                helper.setExtraParametersForMax(key, value);
            }
        });
    }

    /**
     * Same as the banner version, but for the MREC helper of the id.
     */
    public void setMRecExtraParametersForMax(String adId, String key, String value) {
        Utils.safelyRunOnUiThread(() -> {
            OxMrecAdHelper helper = mRecAdHelperMap.get(adId);
            if (helper != null) {
                helper.setExtraParametersForMax(key, value);
            }
        });
    }

    /**
     * Unlike the other interstitial calls, this one runs on the UI thread; it is ignored before
     * the first load.
     */
    public void setInterstitialExtraParametersForMax(String adId, String key, String value) {
        Utils.safelyRunOnUiThread(() -> {
            OxInterstitialAdHelper helper = interstitialAdHelperMap.get(adId);
            if (helper != null) {
                helper.setExtraParametersForMax(key, value);
            }
        });
    }

    /**
     * Runs on the UI thread and does nothing until loadRv has created the rewarded helper for the
     * id.
     */
    public void setRewardedExtraParametersForMax(String adId, String key, String value) {
        Utils.safelyRunOnUiThread(() -> {
            OxRewardedAdHelper helper = rewardedAdHelperMap.get(adId);
            if (helper != null) {
                helper.setExtraParametersForMax(key, value);
            }
        });
    }

    /**
     * Dropped silently when no activity is current.
     */
    public void setUserId(String userId) {
        Activity activity = ContextHolder.activity();
        if (activity == null) {
            return;
        }
        OxAdSdkManager.getInstance().setUserId(activity, userId);
    }

    public void setPangleId(String pangleId) {
    }

    /**
     * Passes the activity along with the key and value; nothing is sent when there is no current
     * activity.
     */
    public void setExtraParameter(String key, String value) {
        Activity activity = ContextHolder.activity();
        if (activity == null) {
            return;
        }
        OxAdSdkManager.getInstance().setExtraParameter(activity, key, value);
    }

    public void trackEvent(String eventName, Bundle eventBundle) {
        OxAdSdkManager.getInstance().trackEvent(eventName, eventBundle);
    }

    /**
     * parameters is serialized on the pool thread, so callers must not change it after this call.
     * Messages go to method OnOxCallback on the Unity object named PrilaRenCallbacks.
     */
    private static void sendMessage(JSONObject parameters) {
        // Returns at once: the string is built and delivered later on a pool thread.
        threadPoolExecutor.execute(() -> UnityPlayer.UnitySendMessage("PrilaRenCallbacks", "OnOxCallback", parameters.toString()));
    }

    /**
     * Creates the threads for the message pool.
     */
    private static class SdkThreadFactory implements ThreadFactory {

        @Override
        public Thread newThread(Runnable r) {
            // Every pool thread gets the same name, so thread dumps show the three threads under
            // one label.
            Thread thread = new Thread(r, "Ox-Unity-Plugin:shared-thread");
            // Daemon threads keep the pool from holding the process alive; maximum priority
            // favours prompt message delivery.
            thread.setDaemon(true);
            thread.setPriority(Thread.MAX_PRIORITY);
            // Any exception that escapes a pool thread is logged under TAG.
            thread.setUncaughtExceptionHandler((t, e) -> Log.e(TAG, "Caught unhandled exception", e));
            return thread;
        }
    }
}
