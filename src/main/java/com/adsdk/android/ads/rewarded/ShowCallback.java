/*
 * Forwards full-screen events of one loaded ad to the helper's internal listener, reaching the
 * helper through the LoadCallback that attached it. The adapter class name comes from the ad
 * captured here, which stays usable after the helper's rewardedAd has been cleared. Dismissal
 * clears the helper's ad so isReady turns false. A failed show reports the failure and, when
 * reloading is enabled, starts a new load.
 */
package com.adsdk.android.ads.rewarded;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.rewarded.RewardedAd;

public class ShowCallback extends FullScreenContentCallback{

    private final LoadCallback loadCallback;
    private final RewardedAd rewardedAd;

    public ShowCallback(LoadCallback loadCallback, RewardedAd rewardedAd) {
        this.loadCallback = loadCallback;
        this.rewardedAd = rewardedAd;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        // Cleared before reporting, so the helper is not ready during and after the close event.
        loadCallback.helper.rewardedAd = null;

        if (loadCallback.helper.mInternalAdListener != null) {
            ResponseInfo responseInfo = rewardedAd.getResponseInfo();
            String className = responseInfo.getMediationAdapterClassName();
            // The close duration runs from mShowingTimestamp, set when the display event arrived.
            loadCallback.helper.mInternalAdListener.onAdWaterfallStepTimed(
                    loadCallback.helper.adUnitId(),
                    loadCallback.helper.showPlacement(),
                    null,
                    className,
                    null,
                    0,
                    0,
                    null, 0,
                    loadCallback.helper.durationSince(loadCallback.helper.showingTimestamp())
            );
        }
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError error) {
        if (loadCallback.helper.mInternalAdListener != null) {
            String className = rewardedAd.getResponseInfo().getMediationAdapterClassName();
            // This failure's duration counts from the last load request, not from the show.
            loadCallback.helper.mInternalAdListener.onAdNetworkResult(
                    loadCallback.helper.adUnitId(),
                    error.getMessage(),
                    loadCallback.helper.showPlacement(),
                    null,
                    className,
                    null,
                    0,
                    null,
                    loadCallback.helper.durationSince(loadCallback.helper.requestTimestamp()));
        }

        if(loadCallback.helper.mReload){
            // Set after the report, so this failure reaches the app while later display failures
            // stay hidden until a public loadAd; the reload uses the load placement, not the show
            // placement.
            loadCallback.helper.mIsReloadingInDisplayFailed = true;
            loadCallback.helper.loadAdInternal(loadCallback.placement);
        }
    }

    @Override
    public void onAdShowedFullScreenContent() {
        if (loadCallback.helper.mInternalAdListener != null) {
            String className = rewardedAd.getResponseInfo().getMediationAdapterClassName();
            // In the base listener this display event also stops the helper activity and the
            // watchdog.
            loadCallback.helper.mInternalAdListener.onAdWaterfallStep(
                    loadCallback.helper.adUnitId(),
                    loadCallback.helper.showPlacement(),
                    null, className, null, 0, 0, null, 0);
        }
    }

    @Override
    public void onAdClicked() {
        super.onAdClicked();
        if (loadCallback.helper.mInternalAdListener != null) {
            String className = rewardedAd.getResponseInfo().getMediationAdapterClassName();
            // The click goes to onAdBidResponse, which the base listener handles as a click.
            loadCallback.helper.mInternalAdListener.onAdBidResponse(
                    loadCallback.helper.adUnitId(),
                    loadCallback.helper.showPlacement(),
                    null,
                    className, null, 0, null, 0);
        }
    }
}
