/*
 * Loads and shows Google Mobile Ads interstitials on top of the shared interstitial base. Failed
 * loads are retried with exponential backoff, and retries pause while the network is down. Loads
 * and shows are posted to the activity's UI thread. loadAdNow records request state through the
 * base class and passes an AdLoadCallback to InterstitialAd.load. That callback stores the ad in
 * mInterstitialAd, attaches a FullScreenCallback that reports click, impression, close and
 * show-failure events through mInternalAdListener, and schedules retries on mMainHandler.
 * mInterstitialAd is set on load and cleared on load failure, dismissal and destroy; isReady and
 * showLoadedAd read it.
 */
package com.adsdk.android.ads.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.adsdk.android.ads.util.OxRemoteConfigHelper;
import com.adsdk.core.AdRevenueTracker;
import com.adsdk.core.ConnectivityMonitor;
import com.adsdk.core.EventTracker;
import com.adsdk.core.SystemInfoUtils;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.concurrent.TimeUnit;

public class GoogleInterstitialAdHelper extends OxInterstitialAdHelper {

    /**
     * The current loaded ad. Non-null means a load succeeded and the ad has not yet been
     * dismissed, failed a later load, or been destroyed.
     */
    public InterstitialAd mInterstitialAd;
    /**
     * Consecutive failed loads since the last success. It sets the backoff delay, and a non-zero
     * value tells onNetworkStateChanged that a retry is pending.
     */
    public int mRetryCount;
    /**
     * Holds only pending retry loads, so clearing its callbacks cancels every scheduled retry.
     */
    public final Handler mMainHandler = new Handler(Looper.getMainLooper());
    public final ConnectivityMonitor mNetworkMonitor;

    public GoogleInterstitialAdHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
        mNetworkMonitor = new ConnectivityMonitor(activity);
        // Monitoring starts at construction and runs until destroyAd, so connectivity changes can
        // reschedule retries during the helper's whole life.
        mNetworkMonitor.startMonitoring(this::onNetworkStateChanged);
    }

    @Override
    public void destroyAd() {
        mInterstitialAd = null;
        // Dropping queued callbacks cancels scheduled retries, so no load fires after destroy.
        mMainHandler.removeCallbacksAndMessages(null);
        mNetworkMonitor.stopMonitoring();
        super.destroyAd();
    }

    @Override
    public boolean isReady() {
        // A loaded ad still counts as not ready while the device is offline.
        return mInterstitialAd != null && SystemInfoUtils.isNetworkConnected(mActivity);
    }

    @Override
    public void loadAdInternal(String impressionId) {
        if (mActivity == null) return;

        // The load always runs on the UI thread, even when it is triggered from a retry or a
        // network callback.
        mActivity.runOnUiThread(() -> loadAdNow(impressionId));
    }

    @Override
    public void showAd() {
        showAd(null);
    }

    @Override
    public void showAd(String impressionId) {
        if (mActivity == null) return;

        mActivity.runOnUiThread(() -> showAdOnUiThread(impressionId));
    }

    private void showAdOnUiThread(String impressionId) {
        // Checks run in a fixed order. Offline is logged as a show limitation and also reported as
        // a display failure. A missing ad is only logged as a limitation. The memory limit is
        // logged and reported as a display failure.
        if (!SystemInfoUtils.isNetworkConnected(mActivity)) {
            String error = "Network unavailable";
            clientInvokingShowAd(impressionId, error);
            notifyLoadFailed(impressionId, error);
            return;
        }
        if (!isReady()) {
            clientInvokingShowAd(impressionId, "Ad Not Ready");
            return;
        }
        if (OxRemoteConfigHelper.isMemoryLimitReached("interstitial")) {
            EventTracker.logMemoryLimited("interstitial", mAdUnitId, impressionId);
            notifyLoadFailed(impressionId, "Memory limit reached");
            return;
        }
        // A null reason logs the show as unlimited. super.showAd then starts the helper activity
        // and arms the 10-second display check before the ad is shown.
        clientInvokingShowAd(impressionId, null);
        super.showAd(impressionId);
        // The ad is shown 100 ms later, after the helper activity has been started and the check
        // has been armed.
        new Handler().postDelayed(GoogleInterstitialAdHelper.this::showLoadedAd, 100);
    }

    private void onNetworkStateChanged(boolean isConnected) {
        // Losing connectivity cancels pending retries instead of letting them run while offline.
        if (!isConnected) {
            mMainHandler.removeCallbacksAndMessages(null);
            return;
        }
        // On reconnect, a pending backoff retry is replaced by an immediate load with the counter
        // reset, but only when reloading is enabled. Example: after three failures a retry waits 8
        // s; reconnecting loads at once, and the next failure waits 2 s.
        if (mRetryCount == 0) return;
        mMainHandler.removeCallbacksAndMessages(null);
        if (mReload) {
            mRetryCount = 0;
            loadAdInternal(mLoadPlacement);
        }
    }

    private void loadAdNow(String impressionId) {
        // The base call records the placement, the loading status and mRequestTimestamp, so later
        // callback durations are measured from this point.
        super.loadAdInternal(impressionId);

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(mActivity, mAdUnitId, adRequest, new AdLoadCallback(this, impressionId));
    }

    private void showLoadedAd() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show(mActivity);
        }
    }

    /**
     * Reports a display failure through onAdNetworkResult, with the time since the load request.
     * dspName is the loaded ad's mediation adapter when an ad is held, otherwise null.
     */
    public final void notifyLoadFailed(String impressionId, String error) {
        if (mInternalAdListener == null) return;

        String dspName = null;
        if (mInterstitialAd != null) {
            ResponseInfo responseInfo = mInterstitialAd.getResponseInfo();
            if (responseInfo != null) {
                dspName = responseInfo.getMediationAdapterClassName();
            }
        }
        long duration = getDuration(mRequestTimestamp);
        mInternalAdListener.onAdNetworkResult(
                mAdUnitId, error, impressionId, null, dspName, null, 0, null, duration);
    }

    /**
     * Handles the result of one load request. It keeps that request's placement, so every later
     * event from this ad reports it.
     */
    public static class AdLoadCallback extends InterstitialAdLoadCallback {

        private final GoogleInterstitialAdHelper helper;
        private final String loadPlacement;

        public AdLoadCallback(GoogleInterstitialAdHelper helper, String loadPlacement) {
            this.helper = helper;
            this.loadPlacement = loadPlacement;
        }

        @Override
        public void onAdLoaded(InterstitialAd interstitialAd) {
            super.onAdLoaded(interstitialAd);

            // A success resets the backoff, so a later failure starts again at 2 s.
            helper.mRetryCount = 0;
            helper.mInterstitialAd = interstitialAd;
            // The full-screen callback is bound to this particular ad, so it can still read the
            // ad's response info after mInterstitialAd is cleared.
            helper.mInterstitialAd.setFullScreenContentCallback(new FullScreenCallback(this, interstitialAd));
            helper.mInterstitialAd.setOnPaidEventListener(this::onPaidEvent);

            // Load success is reported through onAdRevenuePaid with the load duration; the base
            // listener treats that call as "loaded".
            if (helper.mInternalAdListener != null) {
                String dspName = interstitialAd.getResponseInfo().getMediationAdapterClassName();
                helper.mInternalAdListener.onAdRevenuePaid(helper.mAdUnitId, loadPlacement, helper.getDuration(helper.mRequestTimestamp), null, dspName, null, 0, 0, null, 0);
            }
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            // Clearing the ad makes isReady false. The failure is reported through onAdRequested,
            // which the base listener treats as a load failure.
            helper.mInterstitialAd = null;
            if (helper.mInternalAdListener != null) {
                helper.mInternalAdListener.onAdRequested(helper.mAdUnitId, loadAdError.getMessage(), loadPlacement, helper.getDuration(helper.mRequestTimestamp));
            }
            if (helper.mReload) {
                // This flag makes the base listener hide onAdLoadFailed from the app while
                // automatic retries run. The next public loadAd clears it.
                helper.mIsReloadingInLoadFailed = true;
                helper.mRetryCount++;
                // The delay is 2^n seconds for retry count n, giving 2, 4, 8, 16, 32 and 64 s.
                // After the seventh consecutive failure nothing is scheduled until a reconnect or
                // a new loadAd.
                if (helper.mRetryCount <= 6) {
                    long delayMs = TimeUnit.SECONDS.toMillis((long) Math.pow(2, helper.mRetryCount));
                    helper.mMainHandler.postDelayed(() -> retryLoad(loadPlacement), delayMs);
                }
            }
        }

        private void onPaidEvent(AdValue adValue) {
            // Revenue is attributed to mShowPlacement, and dspName falls back to "unknown" when no
            // ad is held.
            String dspName = helper.mInterstitialAd != null
                    ? helper.mInterstitialAd.getResponseInfo().getMediationAdapterClassName()
                    : "unknown";
            AdRevenueTracker.trackAdMobRevenue(helper.mAdUnitId, "interstitial", dspName, adValue, helper.mShowPlacement);
        }

        /**
         * A retry goes through loadAdInternal again, so it re-posts to the UI thread and repeats
         * the base bookkeeping for the same placement.
         */
        private void retryLoad(String impressionId) {
            helper.loadAdInternal(impressionId);
        }

        public static class FullScreenCallback extends FullScreenContentCallback {

            private final AdLoadCallback adLoadCallback;
            private final InterstitialAd loadedAd;

            public FullScreenCallback(AdLoadCallback adLoadCallback, InterstitialAd loadedAd) {
                this.adLoadCallback = adLoadCallback;
                this.loadedAd = loadedAd;
            }

            @Override
            public void onAdClicked() {
                // Called when a click is recorded for an ad.
                super.onAdClicked();
                // A click is reported through onAdBidResponse, which the base listener handles as
                // a click.
                if (adLoadCallback.helper.mInternalAdListener != null) {
                    ResponseInfo responseInfo = adLoadCallback.helper.mInterstitialAd != null ? adLoadCallback.helper.mInterstitialAd.getResponseInfo() : null;
                    String dspName = responseInfo != null ? responseInfo.getMediationAdapterClassName() : null;
                    adLoadCallback.helper.mInternalAdListener.onAdBidResponse(adLoadCallback.helper.mAdUnitId, adLoadCallback.loadPlacement, null, dspName, null, 0, null, 0);
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                // Dismissal uses up the ad, so isReady stays false until the next load. The close
                // is reported through onAdWaterfallStepTimed, with the time since
                // mShowingTimestamp was set at impression.
                adLoadCallback.helper.mInterstitialAd = null;
                if (adLoadCallback.helper.mInternalAdListener != null) {
                    String dspName = loadedAd.getResponseInfo().getMediationAdapterClassName();
                    adLoadCallback.helper.mInternalAdListener.onAdWaterfallStepTimed(adLoadCallback.helper.mAdUnitId, adLoadCallback.helper.mShowPlacement, null, dspName, null, 0, 0, null, 0, adLoadCallback.helper.getDuration(adLoadCallback.helper.mShowingTimestamp));
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when ad fails to show.
                if (adLoadCallback.helper.mInternalAdListener != null) {
                    // dspName comes from the ad bound to this callback, not from mInterstitialAd.
                    // The reported duration runs from the load request.
                    String dspName = loadedAd.getResponseInfo().getMediationAdapterClassName();
                    adLoadCallback.helper.mInternalAdListener.onAdNetworkResult(adLoadCallback.helper.mAdUnitId, adError.getMessage(), adLoadCallback.helper.mShowPlacement, null, dspName, null, 0, null, adLoadCallback.helper.getDuration(adLoadCallback.helper.mRequestTimestamp));
                }

                // With reload enabled, the base listener hides onAdDisplayFailed from the app, and
                // a new load starts for the original load placement.
                if (adLoadCallback.helper.mReload) {
                    adLoadCallback.helper.mIsReloadingInDisplayFailed = true;
                    adLoadCallback.helper.loadAdInternal(adLoadCallback.loadPlacement);
                }
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when ad is shown.
                if (adLoadCallback.helper.mInternalAdListener != null) {
                    // The impression is reported through onAdWaterfallStep. The base listener then
                    // sets mDisplayCalled and mShowingTimestamp.
                    String dspName = loadedAd.getResponseInfo().getMediationAdapterClassName();
                    adLoadCallback.helper.mInternalAdListener.onAdWaterfallStep(adLoadCallback.helper.mAdUnitId, adLoadCallback.helper.mShowPlacement, null, dspName, null, 0, 0, null, 0);
                }
            }
        }
    }
}
