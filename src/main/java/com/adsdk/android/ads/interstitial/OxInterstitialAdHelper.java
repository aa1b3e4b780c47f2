/*
 * Base for interstitial helpers. It keeps load and show state, logs each lifecycle step to
 * EventTracker, and turns internal network events into calls on the app's InterstitialAdListener.
 * Subclasses call loadAdInternal before a request and showAd(String) before display, then report
 * outcomes through mInternalAdListener. That listener updates mAdStatus, timestamps and flags, and
 * closes the helper activity. showAd(String) also arms a 10-second check: if no impression has
 * been reported by then, it finishes the helper activity and reports a blank-screen display
 * failure. A public loadAd clears the reload flags that otherwise hide failures from the app
 * during automatic retries.
 */
package com.adsdk.android.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.adsdk.android.ads.FullScreenAdHelperActivity;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.base.BaseAd;
import com.adsdk.core.AbstractAdEventListener;
import com.adsdk.core.AdLogger;
import com.adsdk.core.BlankScreenHandler;
import com.adsdk.core.EventTracker;
import com.adsdk.core.HelperActivityHost;

public abstract class OxInterstitialAdHelper extends BaseAd implements HelperActivityHost {

    private static final String TAG = "OxInterstitialAd";

    /**
     * The app's listener. destroyAd sets it to null, so every callback checks it before use.
     */
    private InterstitialAdListener mAdListener;
    /**
     * Controls whether subclasses reload automatically after a load or show failure; it defaults
     * to true.
     */
    protected boolean mReload = true;
    /**
     * Set by a subclass when it retries after a load failure; while set, onAdLoadFailed is not
     * passed to the app.
     */
    protected boolean mIsReloadingInLoadFailed = false;
    /**
     * Set by a subclass when it reloads after a show failure; while set, onAdDisplayFailed is not
     * passed to the app.
     */
    protected boolean mIsReloadingInDisplayFailed = false;
    /**
     * Runs the 10-second display check. new Handler() binds it to the looper of the thread that
     * constructs the helper.
     */
    protected Handler mAdDisplayCallbackCheckHandler = new Handler();
    /**
     * Subclasses report here. Each callback logs the event and forwards it to mAdListener by the
     * mapping its body shows, whatever the callback's name.
     */
    protected AbstractAdEventListener mInternalAdListener;

    public OxInterstitialAdHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
        mInternalAdListener = new AbstractAdEventListener() {
            @Override
            public void onAdRequested(String adUnitId, String errorInfo, String impressionId,
                                      long time) {
                AdLogger.logDebugTagged(TAG, "Ad failed to load for " + adUnitId + ", error info: " + errorInfo);
                mAdStatus = "Ad load failed";
                if (mAdListener != null) {
                    // During automatic retries the app is not told about the failure, but the
                    // failure is still logged.
                    if (!mIsReloadingInLoadFailed) {
                        mAdListener.onAdLoadFailed(adUnitId, errorInfo);
                    }
                }
                EventTracker.logAdFailed("interstitial", mAdUnitId, impressionId, errorInfo, time);
            }

            @Override
            public void onAdBidResponse(String adUnitId, String impressionId, String dspName,
                                        String domain, String adType, int width, String finalDomain, double revenue) {
                AdLogger.logDebugTagged(TAG, "Ad clicked for " + adUnitId);
                if (mAdListener != null) {
                    mAdListener.onAdClicked();
                }
                EventTracker.logAdClick("interstitial", mAdUnitId, impressionId, dspName, domain, adType, width, finalDomain, revenue);
            }

            @Override
            public void onAdRevenuePaid(String adUnitId, String impressionId, long time,
                                        String dspName, String domain, String adType, int width,
                                        long bidPrice, String finalDomain, double revenue) {
                AdLogger.logDebugTagged(TAG, "Ad loaded for " + adUnitId);
                // domain and finalDomain are kept as the network name and creative id, which
                // showAd(String) later logs.
                mNetworkName = domain;
                mCreativeId = finalDomain;
                mAdStatus = "Ad load success";
                if (mAdListener != null) {
                    mAdListener.onAdLoaded();
                }
                EventTracker.logAdLoaded("interstitial", adUnitId, impressionId, time, dspName, domain, adType, width, bidPrice, finalDomain, revenue);
            }

            @Override
            public void onAdWaterfallStep(String adUnitId, String impressionId, String dspName, String domain, String adType, int width, long time, String finalDomain, double revenue) {
                AdLogger.logDebugTagged(TAG, "Ad displayed for " + adUnitId);
                // mDisplayCalled stops the pending blank-screen check from acting.
                // mShowingTimestamp is the start point for the duration logged at close.
                mDisplayCalled = true;
                finishHelperActivityAndCancelTimer();
                mAdStatus = "Ad has already shown";
                mShowingTimestamp = System.currentTimeMillis();
                if (mAdListener != null) {
                    mAdListener.onAdDisplayed();
                }
                EventTracker.logAdImpression("interstitial", mAdUnitId, impressionId, dspName, domain, adType, width, time, finalDomain, revenue);
            }

            @Override
            public void onAdWaterfallStepTimed(String adUnitId, String impressionId, String dspName, String domain, String adType, int width, long time, String finalDomain, double revenue, long adDuration) {
                AdLogger.logDebugTagged(TAG, "Ad closed for " + adUnitId);
                // The close event, like the impression and show-failure events, also finishes the
                // helper activity and cancels the check timer.
                finishHelperActivityAndCancelTimer();
                if (mAdListener != null) {
                    mAdListener.onAdClosed();
                }
                EventTracker.logAdClose("interstitial", mAdUnitId, impressionId, dspName, domain, adType, width, time, finalDomain, revenue, adDuration);
            }

            @Override
            public void onAdNetworkResult(String adUnitId, String errorInfo, String impressionId, String dspName, String domain, String adType, int width, String finalDomain, long time) {
                AdLogger.logDebugTagged(TAG, "Ad display failed for " + adUnitId + ", error info: " + errorInfo);
                finishHelperActivityAndCancelTimer();
                if (mAdListener != null) {
                    // The app hears about display failures unless a reload after a show failure is
                    // in progress.
                    if (!mIsReloadingInDisplayFailed) {
                        mAdListener.onAdDisplayFailed(adUnitId, errorInfo);
                    }
                }
                EventTracker.logAdShowFailed("interstitial", mAdUnitId, impressionId, dspName, domain, adType, width, finalDomain, errorInfo, time);
            }
        };
    }

    public static OxInterstitialAdHelper createAd(Activity activity, String adUnitId) {
        // Platform 0 selects the fallback helper; any other value selects the Google helper.
        int mediationPlatform = OxAdSdkManager.getInstance().getMediationPlatform(activity);
        if (mediationPlatform == 0) {
            return new FallbackInterstitialAdHelper(activity, adUnitId);
        }
        return new GoogleInterstitialAdHelper(activity, adUnitId);
    }

    @Override public void startHelperActivity(Context context, String tag) {
        HelperActivityHost.super.startHelperActivity(context, tag);
    }

    @Override
    public void finishHelperActivity(Context context, String tag) {
        HelperActivityHost.super.finishHelperActivity(context, tag);
    }

    @Override
    public void clientInvokingShowAd(String impressionId, String limitedReason) {
        // Only the "Ad Not Ready" reason gets extra detail from appendLimitation; other reasons
        // are logged as given.
        if ("Ad Not Ready".equals(limitedReason)) limitedReason = appendLimitation(limitedReason);
        EventTracker.logAdShow("interstitial", mAdUnitId, impressionId, limitedReason);
        super.clientInvokingShowAd(impressionId, limitedReason);
    }

    @Override
    public void destroyAd() {
        AdLogger.logDebugTagged(TAG, "destroy ad for " + mAdUnitId);
        mAdListener = null;
        mAdStatus = "Ad is idle";
        // Cancelling the timer stops a pending blank-screen check from firing after destroy.
        cancelCheckTimer();
    }

    public abstract void showAd();

    public void finishHelperActivity() {
        finishHelperActivity(mActivity, TAG);
    }

    @Override
    public void loadAd() {
        loadAd(null);
    }

    @Override
    public void loadAdInternal(String impressionId) {
        AdLogger.logDebugTagged(TAG, "Loading ad for " + mAdUnitId);
        // The placement is stored so retries and reconnect reloads reuse it. The timestamp is the
        // base for load and show-failure durations.
        mLoadPlacement = impressionId;
        mAdStatus = "Ad is loading";
        mRequestTimestamp = System.currentTimeMillis();
        EventTracker.logAdRequest("interstitial", mAdUnitId, impressionId);
    }

    @Override
    public void onClientShowingLimitation(String limitationReason) {
        onClientShowingLimitation(null, limitationReason);
    }

    public void setAdListener(InterstitialAdListener adListener) {
        mAdListener = adListener;
    }

    public void setReloadAfterFailed(boolean reload) {
        mReload = reload;
    }

    public void showAd(String impressionId) {
        AdLogger.logDebugTagged(TAG, "show ad for " + mAdUnitId);
        // The helper activity is started and the check is armed before the placement is recorded.
        // mShowPlacement then tags the impression, close and revenue events.
        startHelperActivity();
        checkAdDisplayCallback();
        mShowPlacement = impressionId;
        EventTracker.logAdShowing("interstitial", mAdUnitId, impressionId, mNetworkName, mCreativeId);
    }

    public void startHelperActivity() {
        startHelperActivity(mActivity, TAG);
    }

    @Override
    public void loadAd(String impressionId) {
        // A public load begins a new cycle: failures reach the app again, and the next show's
        // check starts with no impression recorded.
        mIsReloadingInLoadFailed = false;
        mIsReloadingInDisplayFailed = false;
        mDisplayCalled = false;
        super.loadAd(impressionId);
    }

    @Override
    public void onClientShowingLimitation(String impressionId, String limitationReason) {
        boolean isReady = isReady();
        // The reason is extended only when no ad is ready; otherwise it is logged unchanged.
        if (!isReady) limitationReason = appendLimitation(limitationReason);
        EventTracker.logAdShow("interstitial", mAdUnitId, impressionId, limitationReason);
    }

    private void checkAdDisplayCallback() {
        long checkAdDisplayTimeMs = 10000;
        // Cancelling first leaves only the latest show's check pending.
        cancelCheckTimer();
        AdLogger.logDebugTagged(TAG, "Check if ads are black or white after " + checkAdDisplayTimeMs + " ms");
        mAdDisplayCallbackCheckHandler.postDelayed(() -> {
            AdLogger.logDebugTagged(TAG, "mDisplayCalled: " + mDisplayCalled);
            // Nothing happens if an impression arrived in time or the activity is gone.
            if (mDisplayCalled) return;
            if (mActivity == null) return;
            Intent intent = new Intent(mActivity, FullScreenAdHelperActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing FullScreenAdHelperActivity back to the
            // top and clears any activities above it. The is_finish extra is set to true.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("is_finish", true);
            mActivity.startActivity(intent);
            String error = "Ads black screen or white screen, forced to close.";
            AdLogger.logDebugTagged(TAG, "Ad display failed for " + mAdUnitId + ", error info: " + error);
            if (mAdListener != null) {
                // This failure goes to the app even during a reload, because the
                // mIsReloadingInDisplayFailed flag is not checked here.
                mAdListener.onAdDisplayFailed(mAdUnitId, error);
            }
            BlankScreenHandler.handle(mActivity);
        }, checkAdDisplayTimeMs);
    }

    private void cancelCheckTimer() {
        mAdDisplayCallbackCheckHandler.removeCallbacksAndMessages(null);
        AdLogger.logDebugTagged(TAG, "cancel ads display check timer.");
    }

    private void finishHelperActivityAndCancelTimer() {
        finishHelperActivity();
        cancelCheckTimer();
    }
}
