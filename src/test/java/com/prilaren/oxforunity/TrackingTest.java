/*
 * Drives ad events, revenue and targeting through OxUnityAdManager and reads back what reached
 * analytics, Adjust, Thinking Analytics and the AppLovin SDK. startBridge sets the Adjust tokens
 * before initializing. watchInterstitial runs one interstitial from load to close, the lifecycle
 * that produces the request, impression and revenue events the tests count. Every test that uses
 * remote config or meta-data sets them before startBridge.
 */
package com.prilaren.oxforunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adsdk.android.ads.OxAdjustTokens;
import com.adsdk.core.AdLogger;
import com.adsdk.testing.SdkTestCase;
import com.amazon.device.ads.AdRegistration;
import com.applovin.mediation.MaxAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.mobilefuse.sdk.MobileFuseSettings;

import org.junit.Test;

import java.util.Arrays;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

/**
 * Ad events, revenue and LTV, targeting keywords and settings, as a game drives them through the
 * Unity bridge, read back from the analytics, attribution and ad SDK stand-ins.
 */
public class TrackingTest extends SdkTestCase {

    /**
     * One Adjust token for each top 10 to top 60 builder slot, plus impression revenue and total
     * revenue. Tests look for t60, rev and total among the tokens sent.
     */
    private static final OxAdjustTokens TOKENS = new OxAdjustTokens.Builder()
            .tokenOfTop10("t10").tokenOfTop20("t20").tokenOfTop30("t30").tokenOfTop40("t40")
            .tokenOfTop50("t50").tokenOfTop60("t60").tokenOfAdImpressionRevenue("rev")
            .tokenOfTotalAdsRevenue001("total").build();

    private OxUnityAdManager startBridge() {
        OxUnityAdManager bridge = OxUnityAdManager.getInstance();
        // Set before initializeSdk, ahead of any ad event.
        bridge.setAdjustTokens(TOKENS);
        bridge.initializeSdk();
        awaitUnity("OnSdkInitializedCallback");
        return bridge;
    }

    private static void watchInterstitial(OxUnityAdManager bridge) {
        // Loads under placement menu and shows under level_end, waiting for the load and close
        // callbacks. Every lifecycle event of one impression has been sent by the time it returns.
        bridge.loadInterstitial("inter", "menu");
        awaitUnity("OnInterstitialLoadedCallback");
        bridge.showInterstitial("inter", "level_end");
        awaitUnity("OnInterstitialClosedCallback");
    }

    @Test
    public void adEventsReachAnalyticsAdjustAndThinkingAnalytics() {
        remoteConfig("ad_event_level", 1);
        metaData("ox.ta.app.id", "ta-app", "ox.ta.server.url", "https://ta.game.example");
        OxUnityAdManager bridge = startBridge();
        // With TA logging on and the ox.ta meta-data set, impression revenue also goes to Thinking
        // Analytics.
        bridge.setIsLogTaEvent(true);

        watchInterstitial(bridge);
        // All six lifecycle events of the one interstitial must carry AdFormat interstitial; the
        // event name serves as the assertion message.
        for (String event : Arrays.asList("Ad_Request", "Ad_Loaded", "Ad_Show", "Ad_Showing", "Ad_Impression", "Ad_Close")) {
            assertEquals(event, "interstitial", analyticsEvents(event).get(0).getString("AdFormat"));
        }
        assertTrue(adjustTokens().contains("rev"));
        // sharedInstance keys instances by app id alone, so this config with app id ta-app and an
        // empty URL finds the instance the SDK tracked into. Tracked entries start with the event
        // name, hence startsWith.
        ThinkingAnalyticsSDK ta = ThinkingAnalyticsSDK.sharedInstance(TDConfig.getInstance(activity, "ta-app", ""));
        assertTrue(ta.trackedEvents.get(0).startsWith("Ad_Impression_Revenue"));

        Bundle params = new Bundle();
        params.putString("level", "3");
        // trackEvent keeps the game's parameters and adds IsSdkReady and Mediation, which is 0
        // here after initializeSdk.
        bridge.trackEvent("level_up", params);
        Bundle sent = analyticsEvents("level_up").get(0);
        assertEquals("3", sent.getString("level"));
        assertTrue(sent.getBoolean("IsSdkReady"));
        assertEquals(0, sent.getInt("Mediation"));
    }

    @Test
    public void paidImpressionsAddUpToLtv() {
        // With top values 5, 4, 3, 2, 1 and 0.5, one 0.6 impression passes the sixth value, 0.5,
        // but not the fifth, 1. So Top60Percent fires once and Top50Percent never,
        // getFrequencyOfEvent(6) is 1 and getFrequencyOfEvent(5) is 0.
        remoteConfig("ad_ltv_top_values", "[5, 4, 3, 2, 1, 0.5]");
        OxUnityAdManager bridge = startBridge();
        MaxAd.setNextRevenue(0.6);

        watchInterstitial(bridge);

        assertEquals(1, analyticsEvents("Ad_Impression_Revenue").size());
        assertEquals(0.6, Adjust.getDefaultInstance().trackedAdRevenues.get(0).revenue, 1e-9);
        assertEquals(1, analyticsEvents("AdLTV_OneDay_Top60Percent").size());
        assertTrue(analyticsEvents("AdLTV_OneDay_Top50Percent").isEmpty());
        assertEquals(1, analyticsEvents("Total_Ads_Revenue_001").size());
        assertTrue(adjustTokens().containsAll(Arrays.asList("rev", "t60", "total")));
        assertEquals(1, bridge.getFrequencyOfEvent(6));
        assertEquals(0, bridge.getFrequencyOfEvent(5));
        // The lifetime ad value after the single paid impression is 0.6, also set as the
        // lt_ad_value user property text "0.6".
        assertEquals(0.6, bridge.getLtAdValue(), 1e-6);
        assertEquals("0.6", analytics().userProperties.get("lt_ad_value"));
    }

    @Test
    public void maxLoadsCarryTargetingKeywords() {
        // Traced from the expected keywords: ad_keywords vip comes first, and uac_campaign summer
        // sale becomes campaign:summer_sale. Level 12 against depth_user_level 10 gives
        // DepthUser:true, and day 1 against days_of_new_user 3 gives is_new_user:true. With no
        // impression paid yet, the LTV keyword is LTV_Low.
        remoteConfig("ad_keywords", "[\"vip\"]", "allowed_keyword_type", 63, "uac_campaign", "summer sale",
                "depth_user_level", 10, "days_of_new_user", 3, "ad_ltv_medium", 1.0, "ad_ltv_high", 5.0);
        OxUnityAdManager bridge = startBridge();
        bridge.setDayCountSinceInstall(1);
        bridge.setGameLevel(12);

        bridge.loadInterstitial("inter", "menu");

        assertEquals(Arrays.asList("vip", "channel:google", "campaign:summer_sale", "UserGroup:Medium",
                        "DepthUser:true", "is_new_user:true", "LTV:LTV_Low"),
                AppLovinSdk.getInstance(activity).getTargetingData().getKeywords());
    }

    @Test
    public void settingsReachTheSdkInUse() {
        OxUnityAdManager bridge = startBridge();
        AppLovinSdkSettings settings = AppLovinSdk.getInstance(activity).getSettings();

        // Mute, user id and extra parameters go to the AppLovin settings in use. enableDebug(true)
        // also turns on AdLogger, verbose logging and the APS and MobileFuse test modes, and
        // enableDebug(false) turns the APS test mode off again.
        bridge.setMute(true);
        bridge.setUserId("player-7");
        bridge.setExtraParameter("test_mode_network", "admob");
        bridge.enableDebug(true);
        bridge.showMediationDebugger();

        assertTrue(settings.isMuted());
        assertEquals("player-7", AppLovinSdk.getInstance(activity).getUserIdentifier());
        assertEquals("admob", settings.getExtraParameters().get("test_mode_network"));
        assertTrue(bridge.isDebugEnabled());
        assertTrue(AdLogger.enabled);
        assertTrue(settings.isVerboseLoggingEnabled());
        assertTrue(AdRegistration.isTestMode());
        assertTrue(MobileFuseSettings.isTestMode());
        assertTrue(AppLovinSdk.getInstance(activity).isMediationDebuggerShown());

        bridge.enableDebug(false);
        assertFalse(AdRegistration.isTestMode());
    }
}
