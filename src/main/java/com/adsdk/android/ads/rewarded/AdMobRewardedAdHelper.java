/*
 * Loads and shows rewarded ads through the Google Mobile Ads SDK on top of the shared rewarded
 * base. Loads and shows are posted to the UI thread. Each load creates a LoadCallback, which
 * stores the loaded ad in rewardedAd and attaches a ShowCallback, and both report through the
 * inherited internal listener. reloadCount and mainHandler are shared with LoadCallback to run
 * backoff retries after failed loads. A connectivity monitor cancels pending retries while offline
 * and restarts loading on reconnect, and destroyAd stops all of this.
 */
package com.adsdk.android.ads.rewarded;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.adsdk.core.ConnectivityMonitor;
import com.adsdk.core.EventTracker;
import com.adsdk.core.SystemInfoUtils;
import com.adsdk.android.ads.util.OxRemoteConfigHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;

public class AdMobRewardedAdHelper extends OxRewardedAdHelper {
    public final ConnectivityMonitor connectivityReceiver;
    /**
     * Used in this code only for load retries, so removing all its callbacks cancels a pending
     * retry without touching the base class's display watchdog handler.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public RewardedAd rewardedAd;
    /**
     * Consecutive failed loads since the last success or reconnect; LoadCallback turns it into the
     * retry delay.
     */
    public int reloadCount;

    // ======================== Constructor ========================
    public AdMobRewardedAdHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
        connectivityReceiver = new ConnectivityMonitor(activity);
        // The monitor is started here and stopped only in destroyAd.
        connectivityReceiver.startMonitoring(isConnected -> onConnectivityChanged(isConnected));
    }

    // ======================== Public Overrides ========================
    @Override
    public boolean isReady() {
        // Both a loaded ad and a live connection are required, so a cached ad reads as not ready
        // while offline.
        return rewardedAd != null && SystemInfoUtils.isNetworkConnected(mActivity);
    }

    @Override
    public void loadAdInternal(String placement) {
        if (mActivity == null) return;
        // Callers on any thread, including handler retries and connectivity callbacks, end up
        // loading on the UI thread.
        mActivity.runOnUiThread(() -> performLoad(placement));
    }

    @Override
    public void destroyAd() {
        // Pending retries are removed before the base teardown, so a queued retry cannot start
        // another load after destroy.
        rewardedAd = null;
        mainHandler.removeCallbacksAndMessages(null);
        connectivityReceiver.stopMonitoring();
        super.destroyAd();
    }

    @Override
    public void showAd() {
        showAd(null);
    }

    @Override
    public void showAd(String placement) {
        if (mActivity == null) return;
        mActivity.runOnUiThread(() -> showAdInternal(placement));
    }

    // ======================== Helpers ========================
    // A pending retry is dropped while offline and restarted right away once the network is back.
    private void onConnectivityChanged(boolean isConnected) {
        if (!isConnected) {
            mainHandler.removeCallbacksAndMessages(null);
        } else if (reloadCount != 0) {
            mainHandler.removeCallbacksAndMessages(null);
            if(mReload) {
                reloadCount = 0;
                loadAdInternal(mLoadPlacement);
            }
        }
    }

    private void performLoad(String placement) {
        // The base call records the placement and request timestamp that the load callbacks later
        // use for durations.
        super.loadAdInternal(placement);
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(mActivity, mAdUnitId, adRequest, new LoadCallback(this, placement));
    }

    private void showAdInternal(String placement) {
        // Checks run in order: network loss logs the attempt and reports a display failure, a
        // missing ad only logs the attempt, and the memory limit logs through EventTracker and
        // reports a display failure without the show log.
        if (!SystemInfoUtils.isNetworkConnected(mActivity)) {
            clientInvokingShowAd(placement, "Network unavailable");
            reportFailure(placement, "Network unavailable");
            return;
        }

        if (!isReady()) {
            clientInvokingShowAd(placement, "Ad Not Ready");
            return;
        }

        if (OxRemoteConfigHelper.isMemoryLimitReached("rewarded")) {
            EventTracker.logMemoryLimited("rewarded", mAdUnitId, placement);
            reportFailure(placement, "Memory limit reached");
            return;
        }

        // A null reason marks a show that goes ahead; super.showAd starts the helper activity and
        // the 10 second watchdog before the ad is shown 100 ms later on this UI thread's looper.
        clientInvokingShowAd(placement, null);
        super.showAd(placement);

        new Handler().postDelayed(this::showRewardedAd, 100);
    }

    private void showRewardedAd() {
        // The ad may have been cleared by dismissal or destroyAd during the 100 ms delay.
        if (rewardedAd != null) {
            rewardedAd.show(mActivity, rewardItem -> onUserEarnedReward(rewardItem));
        }
    }

    private void onUserEarnedReward(RewardItem rewardItem) {
        // The placement reported is mShowPlacement, set when the show started, not the load
        // placement.
        if (mInternalAdListener != null) {
            AdReward reward = new AdReward();
            reward.setAmount(rewardItem.getAmount());
            reward.setLabel(rewardItem.getType());

            String className = null;
            ResponseInfo responseInfo = rewardedAd != null ? rewardedAd.getResponseInfo() : null;
            if (responseInfo != null) className = responseInfo.getMediationAdapterClassName();

            mInternalAdListener.onRewardEarned(reward, mAdUnitId, mShowPlacement, className, null, 0, null, 0);
        }
    }

    /**
     * Routes through onAdNetworkResult, so it closes the helper activity, cancels the watchdog and
     * reaches the app as a display failure unless a display-failure reload is underway; duration
     * counts from the last request.
     */
    public final void reportFailure(String placement, String reason) {
        if (mInternalAdListener != null) {
            String className = null;
            ResponseInfo responseInfo = rewardedAd == null ? null : rewardedAd.getResponseInfo();
            if (responseInfo != null) className = responseInfo.getMediationAdapterClassName();

            mInternalAdListener.onAdNetworkResult(
                    mAdUnitId, reason,
                    placement, null,
                    className, null,
                    0, null,
                    getDuration(mRequestTimestamp)
            );
        }
    }

    // ======================== Callback Accessors ========================
    // The load and show callbacks cannot reach the protected base members directly.
    int getReloadCount() {
        return reloadCount;
    }

    void setReloadCount(int count) {
        reloadCount = count;
    }

    void incrementReloadCount() {
        reloadCount++;
    }

    Handler getMainHandler() {
        return mainHandler;
    }

    String adUnitId() {
        return mAdUnitId;
    }

    String showPlacement() {
        return mShowPlacement;
    }

    long requestTimestamp() {
        return mRequestTimestamp;
    }

    long showingTimestamp() {
        return mShowingTimestamp;
    }

    /**
     * Applies the base getDuration to timestamps held by this helper.
     */
    long durationSince(long timestamp) {
        return getDuration(timestamp);
    }

}
