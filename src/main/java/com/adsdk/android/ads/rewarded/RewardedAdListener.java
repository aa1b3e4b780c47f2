/*
 * Rewarded-only callbacks added to AdCallback; each does nothing unless a subclass overrides it.
 */
package com.adsdk.android.ads.rewarded;

import com.adsdk.core.AdCallback;

public abstract class RewardedAdListener extends AdCallback {
  public void onRewardedVideoStarted() {
  }

  public void onRewardedVideoCompleted() {
  }

  public void onUserRewarded(AdReward reward) {
  }
}
