/*
 * Lets a rewarded-ad listener override only the callbacks it needs: AdEventAdapter supplies the
 * shared ad events, the load and close hooks here do nothing, and only onRewardEarned must be
 * written.
 */
package com.adsdk.core;

import com.adsdk.android.ads.rewarded.AdReward;

/**
 * The ad events of a rewarded ad: those of AdEventListener, with no-op defaults, plus the video's
 * start and end and the reward.
 */
public abstract class AbstractAdListener extends AdEventAdapter {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public abstract void onRewardEarned(AdReward reward, String adUnitId, String placement, String networkName,
                                        String networkClassName, int rewardedStatus, String status, double revenue);
}
