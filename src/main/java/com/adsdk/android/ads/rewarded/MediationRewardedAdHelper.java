/*
 * Wraps the MAX rewarded ad for one ad unit and funnels its callbacks, including the video start,
 * completion and reward, into the internal listener. Every load and show runs on the activity's UI
 * thread, and does nothing once mActivity is null. Stored MAX extra parameters are applied before
 * every load, and APS bids are added when APS has a rewarded slot. Failed loads are retried
 * through mainHandler with growing delays, and destroyAd cancels those retries before it destroys
 * the ad.
 */
package com.adsdk.android.ads.rewarded;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.adsdk.android.ads.util.OxRemoteConfigHelper;
import com.adsdk.core.AdRevenueTracker;
import com.adsdk.core.ApsAdManager;
import com.adsdk.core.EventTracker;
import com.adsdk.core.MaxApsLoader;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * AppLovin MAX rewarded ad. Each load carries the stored MAX extra parameters and, where APS has a
 * rewarded slot, the APS bid. After a load failure it retries with exponential backoff.
 */
public class MediationRewardedAdHelper extends OxRewardedAdHelper implements MaxRewardedAdListener, MaxAdRevenueListener {

    public MaxRewardedAd rewardedAd;
    /**
     * Counts consecutive load failures for the backoff, and is reset on every successful load.
     */
    public int reloadCount;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public MediationRewardedAdHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    @Override
    public boolean isReady() {
        // Not ready before the first load has fetched the shared instance.
        return rewardedAd != null && rewardedAd.isReady();
    }

    @Override
    public void loadAdInternal(String placement) {
        if (mActivity == null) return;
        // Posted to the UI thread when called from elsewhere, and run directly when already on it.
        mActivity.runOnUiThread(() -> performLoad(placement));
    }

    private void performLoad(String placement) {
        super.loadAdInternal(placement);
        if (rewardedAd == null) {
            // MAX keeps one rewarded instance per ad unit id, so getInstance returns that shared
            // object. Setting the listeners replaces any that were set on it before.
            rewardedAd = MaxRewardedAd.getInstance(mAdUnitId, mActivity);
            rewardedAd.setListener(this);
            rewardedAd.setRevenueListener(this);
        }
        MaxRewardedAd ad = rewardedAd;
        // Applied on every load, so parameters added since the last request are included.
        for (Map.Entry<String, String> parameter : mMaxExtraParameterMap.entrySet()) {
            ad.setExtraParameter(parameter.getKey(), parameter.getValue());
        }
        // When APS has a rewarded slot, its bid is set as a local extra parameter before MAX
        // loads.
        if (ApsAdManager.hasRewardedSlot(mActivity)) {
            ApsAdManager.loadRewardedAd(mActivity, new MaxApsLoader(ad::setLocalExtraParameter, ad::loadAd));
        } else {
            ad.loadAd();
        }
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

    private void showAdInternal(String placement) {
        // Logged as a show with the limitation "Ad Not Ready", and nothing is displayed.
        if (!isReady()) {
            clientInvokingShowAd(placement, "Ad Not Ready");
            return;
        }
        // Checked only after readiness, so a blocked show still holds its loaded ad for a later
        // try.
        if (OxRemoteConfigHelper.isMemoryLimitReached("rewarded")) {
            EventTracker.logMemoryLimited("rewarded", mAdUnitId, placement);
            mInternalAdListener.onAdNetworkResult(mAdUnitId, "Memory limit reached", placement, null, null, null, 0, null, getDuration(mRequestTimestamp));
            return;
        }
        // The show is logged and recorded before MAX displays the ad, so reward and display
        // callbacks see the new mShowPlacement.
        clientInvokingShowAd(placement, null);
        super.showAd(placement);
        rewardedAd.showAd(placement);
    }

    @Override
    public void setExtraParametersForMax(String key, String value) {
        // Stored for the next load and not pushed to the current instance.
        mMaxExtraParameterMap.put(key, value);
    }

    @Override
    public void destroyAd() {
        // Drops every pending retry, so none reloads after destroy.
        mainHandler.removeCallbacksAndMessages(null);
        if (rewardedAd != null) {
            rewardedAd.destroy();
            // Cleared so that a later load fetches the instance again and reattaches this helper's
            // listeners.
            rewardedAd = null;
        }
        super.destroyAd();
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        reloadCount = 0;
        mInternalAdListener.onAdRevenuePaid(mAdUnitId, mLoadPlacement, getDuration(mRequestTimestamp), null, ad.getNetworkName(), null, 0, 0, ad.getCreativeId(), ad.getRevenue());
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        mInternalAdListener.onAdRequested(mAdUnitId, error.getMessage(), mLoadPlacement, getDuration(mRequestTimestamp));
        if (mReload) {
            mIsReloadingInLoadFailed = true;
            // Retry n waits 2^n s, at most six times, as the AdMob helper does.
            reloadCount++;
            if (reloadCount <= 6) {
                String placement = mLoadPlacement;
                // For example, reloadCount 1 waits 2000 ms and 6 waits 64000 ms; after that no
                // retry is posted until a success resets the count. The placement is copied first,
                // so later loads cannot change it.
                mainHandler.postDelayed(() -> loadAdInternal(placement), TimeUnit.SECONDS.toMillis((long) Math.pow(2, reloadCount)));
            }
        }
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        mInternalAdListener.onAdWaterfallStep(mAdUnitId, mShowPlacement, null, ad.getNetworkName(), null, 0, 0, ad.getCreativeId(), ad.getRevenue());
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        // The ad can be null on a display failure, so the network name falls back to null.
        String networkName = ad == null ? null : ad.getNetworkName();
        mInternalAdListener.onAdNetworkResult(mAdUnitId, error.getMessage(), mShowPlacement, null, networkName, null, 0, null, getDuration(mRequestTimestamp));
        if (mReload) {
            mIsReloadingInDisplayFailed = true;
            // An immediate reload with no backoff, under the placement of the last load.
            loadAdInternal(mLoadPlacement);
        }
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        mInternalAdListener.onAdBidResponse(mAdUnitId, mShowPlacement, null, ad.getNetworkName(), null, 0, ad.getCreativeId(), ad.getRevenue());
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        mInternalAdListener.onAdWaterfallStepTimed(mAdUnitId, mShowPlacement, null, ad.getNetworkName(), null, 0, 0, ad.getCreativeId(), ad.getRevenue(), getDuration(mShowingTimestamp));
    }

    @Override
    public void onRewardedVideoStarted(MaxAd ad) {
        mInternalAdListener.onAdLoaded();
    }

    @Override
    public void onRewardedVideoCompleted(MaxAd ad) {
        mInternalAdListener.onAdClosed();
    }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward maxReward) {
        // Copies the MAX reward into the SDK's own type, so listeners never see MAX classes.
        AdReward reward = new AdReward();
        reward.setAmount(maxReward.getAmount());
        reward.setLabel(maxReward.getLabel());
        mInternalAdListener.onRewardEarned(reward, mAdUnitId, mShowPlacement, ad.getNetworkName(), null, 0, ad.getCreativeId(), ad.getRevenue());
    }

    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        // The revenue is attributed to the placement of the show that earned it.
        AdRevenueTracker.trackMaxAdRevenue(ad, mShowPlacement);
    }
}
