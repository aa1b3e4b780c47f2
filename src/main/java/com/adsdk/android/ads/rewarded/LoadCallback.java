/*
 * Receives the result of one load request and carries the placement it was made for. On success it
 * stores the ad on the helper, resets the retry count, attaches a ShowCallback and a paid-event
 * listener, and reports the load. On failure it clears the ad, reports it, and, when reloading is
 * enabled, schedules another load with growing delays on the helper's main handler.
 */
package com.adsdk.android.ads.rewarded;

import com.adsdk.core.AdRevenueTracker;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.concurrent.TimeUnit;

public class LoadCallback extends RewardedAdLoadCallback {
    final AdMobRewardedAdHelper helper;
    final String placement;

    public LoadCallback(AdMobRewardedAdHelper helper, String placement) {
        this.helper = helper;
        this.placement = placement;
    }

    // --- Ad Loaded ---
    @Override
    public void onAdLoaded(RewardedAd ad) {
        helper.rewardedAd = ad;
        helper.setReloadCount(0);
        // ShowCallback reaches the helper and this load's placement through this callback.
        helper.rewardedAd.setFullScreenContentCallback(new ShowCallback(LoadCallback.this, ad));
        helper.rewardedAd.setOnPaidEventListener(adValue -> onPaidEvent(adValue));

        if (helper.mInternalAdListener != null) {
            // The load-success report goes through onAdRevenuePaid with the adapter class name in
            // the network name slot.
            String className = ad.getResponseInfo().getMediationAdapterClassName();
            helper.mInternalAdListener.onAdRevenuePaid(
                    helper.adUnitId(),
                    placement,
                    helper.durationSince(helper.requestTimestamp()),
                    null,
                    className,
                    null, 0, 0, null, 0
            );
        }
    }

    private void onPaidEvent(AdValue adValue) {
        // Reads the helper's current ad at payment time; if it has been cleared, the class name
        // falls back to "unknown".
        RewardedAd ad = helper.rewardedAd;
        String className = ad != null
                ? ad.getResponseInfo().getMediationAdapterClassName() : "unknown";
        AdRevenueTracker.trackAdMobRevenue(helper.adUnitId(), "rewarded", className, adValue, helper.showPlacement());
    }

    // --- Ad Failed ---
    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        helper.rewardedAd = null;
        if (helper.mInternalAdListener != null) {
            helper.mInternalAdListener.onAdRequested(
                    helper.adUnitId(),
                    loadAdError.getMessage(),
                    placement,
                    helper.durationSince(helper.requestTimestamp())
            );
        }

        if (helper.mReload) {
            // Set after the report above, so the first failure of a series reaches the app and
            // later retries' failures do not, until a public loadAd clears the flag.
            helper.mIsReloadingInLoadFailed = true;
            helper.incrementReloadCount();
            // Retry with exponential backoff (2^n seconds), at most six times.
            if (helper.getReloadCount() <= 6) {
                // Example: failures 1 to 6 wait 2, 4, 8, 16, 32 and 64 seconds; the seventh finds
                // count 7 and schedules nothing, leaving the count nonzero for the connectivity
                // monitor to restart.
                long delayMs = TimeUnit.SECONDS.toMillis(
                        (long) Math.pow(2, helper.getReloadCount())
                );
                helper.getMainHandler().postDelayed(() -> retryLoad(placement), delayMs);
            }
        }
    }

    private void retryLoad(String placement) {
        // Goes through loadAdInternal rather than loadAd, so the reload flags set above stay in
        // force.
        helper.loadAdInternal(placement);
    }
}
