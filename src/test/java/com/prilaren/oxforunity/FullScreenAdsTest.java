/*
 * Runs interstitial and rewarded ads through OxUnityAdManager on mediation platform 0, where MaxAd
 * objects and the MAX helpers serve them, and on platform 1, where the AdMob helpers do. Each test
 * starts the bridge and waits for OnSdkInitializedCallback, loads an ad unit under one placement,
 * then reaches into the bridge's helper map to fire a click before showing under another
 * placement. The Unity callbacks are awaited in the order the ad lifecycle sends them, and the
 * revenue that reached Adjust is read back afterwards.
 */
package com.prilaren.oxforunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adsdk.android.ads.FullScreenAdHelperActivity;
import com.adsdk.android.ads.interstitial.FallbackInterstitialAdHelper;
import com.adsdk.android.ads.interstitial.GoogleInterstitialAdHelper;
import com.adsdk.android.ads.rewarded.AdMobRewardedAdHelper;
import com.adsdk.android.ads.rewarded.MediationRewardedAdHelper;
import com.adsdk.testing.SdkTestCase;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.rewarded.RewardItem;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Interstitial and rewarded ads as Unity loads and shows them, on each platform.
 */
public class FullScreenAdsTest extends SdkTestCase {

    /**
     * Loads are issued only after OnSdkInitializedCallback, so every test starts from an
     * initialized SDK on the given platform.
     */
    private OxUnityAdManager startBridge(int platform) {
        OxUnityAdManager bridge = OxUnityAdManager.getInstance();
        bridge.initialSdk(platform);
        awaitUnity("OnSdkInitializedCallback");
        return bridge;
    }

    @Test
    public void interstitialOnMax() throws Exception {
        OxUnityAdManager bridge = startBridge(0);
        // The next MaxAd reports 0.004, which Adjust must receive unchanged with source
        // applovin_max_sdk.
        MaxAd.setNextRevenue(0.004);

        bridge.loadInterstitial("inter-max", "menu");
        assertEquals("inter-max", awaitUnity("OnInterstitialLoadedCallback").getString("ad_id"));
        assertTrue(bridge.isInterstitialReady("inter-max"));

        // Takes the helper kept under this ad unit id in the bridge's interstitialAdHelperMap and
        // calls its onAdClicked directly, as MAX would, to check that the click reaches Unity.
        FallbackInterstitialAdHelper helper = bridgeHelper("interstitialAdHelperMap", "inter-max");
        helper.onAdClicked(new MaxAd("inter-max", MaxAdFormat.INTERSTITIAL));
        awaitUnity("OnInterstitialClickedCallback");

        bridge.showInterstitial("inter-max", "level_end");
        // On MAX the show goes through FullScreenAdHelperActivity. Building it with setup()
        // triggers the display, after which the helper must be finishing and the close callback
        // follows.
        Intent helperActivity = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenAdHelperActivity.class.getName(), helperActivity.getComponent().getClassName());
        FullScreenAdHelperActivity helperScreen = Robolectric.buildActivity(FullScreenAdHelperActivity.class, helperActivity).setup().get();
        awaitUnity("OnInterstitialDisplayedCallback");
        assertTrue("the display finishes the helper activity", helperScreen.isFinishing());
        assertEquals("inter-max", awaitUnity("OnInterstitialClosedCallback").getString("ad_id"));
        // A shown interstitial is used up: the same ad unit is not ready again until it is
        // reloaded.
        assertFalse(bridge.isInterstitialReady("inter-max"));

        AdjustAdRevenue revenue = Adjust.getDefaultInstance().trackedAdRevenues.get(0);
        assertEquals("applovin_max_sdk", revenue.source);
        assertEquals(0.004, revenue.revenue, 1e-9);
        // The revenue carries the show placement level_end, not the menu placement given at load.
        assertEquals("level_end", revenue.adRevenuePlacement);
    }

    @Test
    public void interstitialOnAdMob() throws Exception {
        OxUnityAdManager bridge = startBridge(1);
        // AdValue is in micros: 3000 micros is 3000 / 1,000,000 = 0.003, the revenue Adjust must
        // receive with source admob_sdk.
        AdValue.setNextValueMicros(3000);

        bridge.loadInterstitial("inter-admob", "menu");
        awaitUnity("OnInterstitialLoadedCallback");
        GoogleInterstitialAdHelper helper = bridgeHelper("interstitialAdHelperMap", "inter-admob");
        // The AdMob click arrives through the FullScreenContentCallback set on the helper's
        // mInterstitialAd.
        helper.mInterstitialAd.getFullScreenContentCallback().onAdClicked();
        awaitUnity("OnInterstitialClickedCallback");

        bridge.showInterstitial("inter-admob", "level_end");
        // No FullScreenAdHelperActivity is built on this path; the display callback is awaited
        // after idleFor(100).
        idleFor(100);
        awaitUnity("OnInterstitialDisplayedCallback");
        awaitUnity("OnInterstitialClosedCallback");

        AdjustAdRevenue revenue = Adjust.getDefaultInstance().trackedAdRevenues.get(0);
        assertEquals("admob_sdk", revenue.source);
        assertEquals(0.003, revenue.revenue, 1e-9);
    }

    @Test
    public void rewardedOnMax() throws Exception {
        OxUnityAdManager bridge = startBridge(0);
        // The next MaxReward is 5 coins. The OnRvRewardedCallback payload must carry these as
        // reward_label and reward_amount, between the displayed and closed callbacks.
        MaxReward.setNextReward("coins", 5);

        bridge.loadRv("rv-max", "shop");
        awaitUnity("OnRvLoadedCallback");
        MediationRewardedAdHelper helper = bridgeHelper("rewardedAdHelperMap", "rv-max");
        helper.onAdClicked(new MaxAd("rv-max", MaxAdFormat.REWARDED));
        awaitUnity("OnRvClickedCallback");

        bridge.showRv("rv-max", "double_coins");
        awaitUnity("OnRvDisplayedCallback");
        JSONObject reward = awaitUnity("OnRvRewardedCallback");
        assertEquals("rv-max", reward.getString("ad_id"));
        assertEquals("coins", reward.getString("reward_label"));
        assertEquals(5, reward.getInt("reward_amount"));
        awaitUnity("OnRvClosedCallback");
    }

    @Test
    public void rewardedOnAdMob() throws Exception {
        OxUnityAdManager bridge = startBridge(1);
        // On AdMob the reward comes from RewardItem, with 3 gems expected in the same payload
        // fields.
        RewardItem.setNextReward("gems", 3);

        bridge.loadRv("rv-admob", "shop");
        awaitUnity("OnRvLoadedCallback");
        AdMobRewardedAdHelper helper = bridgeHelper("rewardedAdHelperMap", "rv-admob");
        helper.rewardedAd.getFullScreenContentCallback().onAdClicked();
        awaitUnity("OnRvClickedCallback");

        bridge.showRv("rv-admob", "double_gems");
        idleFor(100);
        awaitUnity("OnRvDisplayedCallback");
        JSONObject reward = awaitUnity("OnRvRewardedCallback");
        assertEquals("gems", reward.getString("reward_label"));
        assertEquals(3, reward.getInt("reward_amount"));
        awaitUnity("OnRvClosedCallback");
    }

    @Test
    public void emptyAdUnitIdFailsToLoadOnBothPlatforms() throws Exception {
        OxUnityAdManager bridge = startBridge(0);
        // An empty ad unit id fails on MAX with an error mentioning empty, and the payload echoes
        // the empty id back.
        bridge.loadInterstitial("", "menu");
        JSONObject failed = awaitUnity("OnInterstitialLoadFailedCallback");
        assertEquals("", failed.getString("ad_id"));
        assertTrue(failed.getString("error").contains("empty"));

        // After switching to platform 1, the same empty id also fails for a rewarded load.
        bridge.switchMediationPlatform(1);
        bridge.loadRv("", "shop");
        assertTrue(awaitUnity("OnRvLoadFailedCallback").getString("error").contains("empty"));
    }
}
