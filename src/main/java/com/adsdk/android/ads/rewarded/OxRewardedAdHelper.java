/*
 * Shared base for rewarded ads that turns events a concrete helper sends to mInternalAdListener
 * into EventTracker logs and calls on the app's RewardedAdListener, keeping status, network name
 * and timestamps in inherited fields. Showing starts a helper activity and a 10 second watchdog
 * that forces the screen closed if no display event arrives; display, display failure and close
 * events stop both. Two reload flags mute repeated failure callbacks to the app while automatic
 * reloads run, and public loadAd clears them. createAd chooses the concrete helper from the
 * configured mediation platform.
 */
package com.adsdk.android.ads.rewarded;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.adsdk.android.ads.FullScreenAdHelperActivity;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.base.BaseAd;
import com.adsdk.core.AdLogger;
import com.adsdk.core.AbstractAdListener;
import com.adsdk.core.EventTracker;
import com.adsdk.core.BlankScreenHandler;
import com.adsdk.core.HelperActivityHost;

public abstract class OxRewardedAdHelper extends BaseAd implements HelperActivityHost {
    private static final String TAG = "OxRewardedAd";

    /**
     * When true, failed loads are retried and a failed show triggers a new load.
     */
    protected boolean mReload = true;
    /**
     * Hides onAdLoadFailed from the app while retries after a failed load run.
     */
    protected boolean mIsReloadingInLoadFailed = false;
    /**
     * Hides onAdDisplayFailed from the app once a failed show has triggered a reload.
     */
    protected boolean mIsReloadingInDisplayFailed = false;
    private RewardedAdListener mAdListener;

    protected AbstractAdListener mInternalAdListener;


    /**
     * Created with new Handler(), so it posts to the looper of the thread that built this object;
     * it holds only the display watchdog.
     */
    protected Handler mAdDisplayCallbackCheckHandler;

    public OxRewardedAdHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
        mAdDisplayCallbackCheckHandler = new Handler();
        // Each method below acts by what it logs and forwards, not by its name; EventTracker
        // logging happens even when the app listener is null or removed.
        mInternalAdListener = new AbstractAdListener() {
            @Override
            public void onAdBidResponse(String adUnitId, String placement, String adType,
                                        String networkName,
                                        String networkClassName, int status,
                                        String errorMessage, double revenue) {
                // Click event: tells the app and logs a click.
                AdLogger.logDebugTagged(TAG, "Ad clicked for " + adUnitId);
                if (mAdListener != null) {
                    mAdListener.onAdClicked();
                }

                EventTracker.logAdClick("rewarded", mAdUnitId, placement, adType,
                        networkName, networkClassName, status,
                        errorMessage, revenue);
            }


            @Override
            public void onAdClosed() {
                super.onAdClosed();

                // Forwards to the app as onRewardedVideoCompleted after the superclass handling.
                AdLogger.logDebugTagged(TAG, "onRewardedVideoCompleted: " + adUnitId);
                if (mAdListener != null) {
                    mAdListener.onRewardedVideoCompleted();
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                // Forwards to the app as onRewardedVideoStarted after the superclass handling.
                AdLogger.logDebugTagged(TAG, "onRewardedVideoStarted: " + adUnitId);
                if (mAdListener != null) {
                    mAdListener.onRewardedVideoStarted();
                }
            }

            @Override
            public void onAdRevenuePaid(String adUnitId, String placement,
                                        long requestTime, String adUnitName,
                                        String networkName, String networkAppId,
                                        int statusCode, long storeLatency,
                                        String errorMessage, double revenue) {
                // Load success: the network name and the errorMessage argument, kept as creative
                // id, are passed to logAdShowing when the ad is later shown.
                AdLogger.logDebugTagged(TAG, "Ad loaded for " + adUnitId);
                mNetworkName = networkName;
                mCreativeId = errorMessage;
                mAdStatus = "Ad load success";
                if (mAdListener != null) {
                    mAdListener.onAdLoaded();
                }

                EventTracker.logAdLoaded("rewarded", adUnitId, placement, requestTime,
                        adUnitName, networkName, networkAppId, statusCode,
                        storeLatency, errorMessage, revenue);
            }

            @Override
            public void onAdRequested(String adUnitId, String reason, String placement, long requestTimestamp) {
                // Load failure: always logged, but reaches the app only when no load-failure
                // reload is in progress.
                AdLogger.logDebugTagged(TAG, "Ad failed to load for " + adUnitId + ", error info: " + reason);
                mAdStatus = "Ad load failed";
                if (mAdListener != null) {
                    if(!mIsReloadingInLoadFailed) {
                        mAdListener.onAdLoadFailed(adUnitId, reason);
                    }
                }

                EventTracker.logAdFailed("rewarded", mAdUnitId, placement, reason, requestTimestamp);
            }

            @Override
            public void onAdWaterfallStep(String adUnitId, String placement,
                                          String adUnitName, String networkName, String networkClassName,
                                          int adType,
                                          long storeLatency, String errorMessage, double revenue) {
                // Display event: mDisplayCalled defuses the watchdog, and mShowingTimestamp
                // becomes the start of the close duration.
                AdLogger.logDebugTagged(TAG, "Ad displayed for " + adUnitId);
                mDisplayCalled = true;
                finishHelperActivityAndCancelTimer();
                mAdStatus = "Ad has already shown";
                mShowingTimestamp = System.currentTimeMillis();
                if (mAdListener != null) {
                    mAdListener.onAdDisplayed();
                }

                EventTracker.logAdImpression("rewarded", mAdUnitId, placement, adUnitName,
                        networkName, networkClassName, adType,
                        storeLatency, errorMessage, revenue);
            }

            @Override
            public void onAdNetworkResult(String adUnitId, String reason, String placement,
                                          String networkName, String networkClassName,
                                          String rewardedReason, int rewardedStatus,
                                          String status, long duration) {
                // Display failure: stops the helper activity and watchdog, and is hidden from the
                // app once a display-failure reload has started.
                AdLogger.logDebugTagged(TAG, "Ad display failed for " + adUnitId + ", error info: " + reason);
                finishHelperActivityAndCancelTimer();
                if (mAdListener != null) {
                    if(!mIsReloadingInDisplayFailed) {
                        mAdListener.onAdDisplayFailed(adUnitId, reason);
                    }
                }

                EventTracker.logAdShowFailed("rewarded", mAdUnitId, placement, networkName,
                        networkClassName, rewardedReason, rewardedStatus,
                        status, reason, duration);
            }

            @Override
            public void onAdWaterfallStepTimed(String adUnitId, String placement,
                                               String adUnitName,
                                               String networkName, String networkClassName,
                                               int adType,
                                               long storeLatency, String errorMessage, double revenue,
                                               long duration) {
                // Close event: stops the helper activity and watchdog, tells the app, and logs the
                // close with its duration.
                AdLogger.logDebugTagged(TAG, "Ad closed for " + adUnitId);
                finishHelperActivityAndCancelTimer();
                if (mAdListener != null) {
                    mAdListener.onAdClosed();
                }

                EventTracker.logAdClose("rewarded", mAdUnitId, placement, adUnitName,
                        networkName, networkClassName, adType,
                        storeLatency, errorMessage, revenue, duration);
            }

            @Override
            public void onRewardEarned(AdReward reward,
                                       String adUnitId, String placement,
                                       String networkName, String networkClassName,
                                       int rewardedStatus,
                                       String status, double revenue) {
                // Reward event: passes the AdReward to the app and logs a credit with no ad unit
                // name.
                AdLogger.logDebugTagged(TAG, "onUserRewarded: " + adUnitId);
                if (mAdListener != null) {
                    mAdListener.onUserRewarded(reward);
                }

                EventTracker.logAdGottenCredit("rewarded", adUnitId, placement, null, networkName,
                        networkClassName, rewardedStatus,
                        status, revenue);
            }

        };
    }

    public abstract void showAd();

    public void startHelperActivity() {
        startHelperActivity(mActivity, TAG);
    }

    public void finishHelperActivity() {
        finishHelperActivity(mActivity, TAG);
    }

    private void cancelCheckTimer() {
        // Passing null removes every pending watchdog run, not only the latest.
        mAdDisplayCallbackCheckHandler.removeCallbacksAndMessages(null);
        AdLogger.logDebugTagged(TAG, "cancel ads display check timer.");
    }

    // Force-closes the helper screen when the ad never reports being displayed in time.
    private void checkAdDisplayCallback(){
        // Cancelling first keeps at most one watchdog pending, so a repeated show restarts the 10
        // second window.
        cancelCheckTimer();
        long millisecondTimeOut = 10000;
        AdLogger.logDebugTagged(TAG, "Check if ads are black or white after " + millisecondTimeOut + " ms");
        mAdDisplayCallbackCheckHandler.postDelayed(() -> {
            AdLogger.logDebugTagged(TAG, "mDisplayCalled: " + mDisplayCalled);
            // Example: a show at t=0 with no display event by t=10000 ms restarts
            // FullScreenAdHelperActivity with CLEAR_TOP and is_finish, tells the app directly that
            // display failed, skipping the reload flag and EventTracker, then hands the activity
            // to BlankScreenHandler.
            if (!mDisplayCalled && mActivity != null) {
                Intent intent = new Intent(mActivity, FullScreenAdHelperActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("is_finish", true);
                mActivity.startActivity(intent);
                final String message = "Ads black screen or white screen, forced to close.";
                AdLogger.logDebugTagged(TAG, "Ad display failed for " + mAdUnitId + ", error info: " + message);
                if (mAdListener != null) {
                    mAdListener.onAdDisplayFailed(mAdUnitId, message);
                }
                BlankScreenHandler.handle(mActivity);
            }
        }, millisecondTimeOut);
    }


    private void finishHelperActivityAndCancelTimer() {
        finishHelperActivity();
        cancelCheckTimer();
    }

    @Override
    public void clientInvokingShowAd(String placement, String reason) {
        // Only the exact "Ad Not Ready" reason gets the limitation appended; other reasons and
        // null pass unchanged.
        if ("Ad Not Ready".equals(reason)) {
            reason = appendLimitation(reason);
        }

        EventTracker.logAdShow("rewarded",
                mAdUnitId, placement,
                reason);

        super.clientInvokingShowAd(placement, reason);
    }


    @Override
    public void onClientShowingLimitation(String reason) {
        onClientShowingLimitation(null, reason);
    }

    @Override
    public void onClientShowingLimitation(String placement, String limitation) {
        // Here the limitation text is extended whenever the ad is not ready, whatever its wording.
        String reason = limitation;
        if (!isReady()) {
            reason = appendLimitation(reason);
        }

        EventTracker.logAdShow("rewarded",
                mAdUnitId, placement,
                reason);
    }

    public void setAdListener(RewardedAdListener listener) {
        mAdListener = listener;
    }

    @Override
    public void loadAd() {
        loadAd(null);
    }

    @Override
    public void loadAd(String placement) {
        // A public load starts a fresh cycle: failure callbacks reach the app again and the
        // watchdog needs a new display event.
        mIsReloadingInLoadFailed = false;
        mIsReloadingInDisplayFailed = false;
        mDisplayCalled = false;

        super.loadAd(placement);
    }

    @Override
    public void loadAdInternal(String placement) {
        AdLogger.logDebugTagged(TAG, "Loading ad for " + mAdUnitId);
        // A reconnect reload reuses mLoadPlacement, and mRequestTimestamp starts the load and
        // failure durations.
        mLoadPlacement = placement;
        mAdStatus = "Ad is loading";
        mRequestTimestamp = System.currentTimeMillis();

        EventTracker.logAdRequest("rewarded", mAdUnitId, placement);
    }

    public void showAd(String placement) {
        AdLogger.logDebugTagged(TAG, "show ad for " + mAdUnitId);
        // The helper activity and watchdog start before the placement is stored; the subclass
        // shows the ad afterwards.
        startHelperActivity();
        checkAdDisplayCallback();
        mShowPlacement = placement;

        EventTracker.logAdShowing("rewarded",
                mAdUnitId,
                placement,
                mNetworkName, mCreativeId);
    }

    @Override
    public void destroyAd() {
        AdLogger.logDebugTagged(TAG, "destroy ad for " + mAdUnitId);
        // The internal listener stays in place, so late events are still logged but no longer
        // reach the app.
        mAdListener = null;
        mAdStatus = "Ad is idle";
        cancelCheckTimer();
    }

    public void setReloadAfterFailed(boolean reload) {
        mReload = reload;
    }

    public static OxRewardedAdHelper createAd(Activity activity, String adUnitId) {
        int mediationPlatform = OxAdSdkManager.getInstance().getMediationPlatform(activity);
        // Any platform value other than 0 selects the AdMob helper.
        if (mediationPlatform == 0) {
            return new MediationRewardedAdHelper(activity, adUnitId);
        }

        return new AdMobRewardedAdHelper(activity, adUnitId);
    }
}
