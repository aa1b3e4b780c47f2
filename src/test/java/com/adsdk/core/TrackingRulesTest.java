/*
 * Checks how the core trackers filter and report events. The remote-config event level and ban
 * mask decide which ad events reach Firebase Analytics and the game's callback. Daily IAA values
 * raise one-day LTV tier events, and small revenues add up until they cross thresholds that fire
 * Adjust tokens. Remote-config masks pick which targeting keywords reach AppLovin. Every test
 * starts from the base class's reset singletons, then initialize() starts the SDK manager and
 * installs a callback whose tokens and event log the assertions read.
 */
package com.adsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.adsdk.android.ads.AdEventCallback;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.OxAdjustTokens;
import com.adsdk.testing.SdkTestCase;
import com.applovin.sdk.AppLovinSdk;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules under event tracking, revenue and keywords: event level and bans, one-day LTV tiers,
 * the revenue carries and the keyword masks and LTV bands.
 */
public class TrackingRulesTest extends SdkTestCase {

    /**
     * Filled by the callback's onTrackEvent in the order events are tracked, so it can be compared
     * entry for entry with what Firebase Analytics received.
     */
    private final List<String> gameEvents = new ArrayList<>();

    @Before
    public void initialize() {
        OxAdSdkManager.getInstance().initialize(activity, 0, null);
        // Runs whatever initialization posted to the main looper before the callback is installed.
        idle();
        // Short, distinct tokens let the revenue test tell the total and fb events apart in the
        // Adjust log.
        OxAdjustTokens tokens = new OxAdjustTokens.Builder()
                .tokenOfTop10("t10").tokenOfTop20("t20").tokenOfTop30("t30").tokenOfTop40("t40")
                .tokenOfTop50("t50").tokenOfTop60("t60").tokenOfAdImpressionRevenue("rev")
                .tokenOfTotalAdsRevenue001("total").tokenOfTotalAdsRevenueFB("fb").build();
        OxAdSdkManager.getInstance().setAdEventCallback(new AdEventCallback() {
            @Override
            public OxAdjustTokens getAdjustTokens() {
                return tokens;
            }

            @Override
            public int getDayCountSinceInstall() {
                return -1;
            }

            @Override
            public void onTrackEvent(String eventName, Bundle eventBundle) {
                gameEvents.add(eventName);
            }
        });
    }

    /**
     * Names of all received Firebase events in order, duplicates kept, so the list matches
     * gameEvents only if both saw the same sequence.
     */
    private static List<String> analyticsNames() {
        List<String> names = new ArrayList<>();
        for (FirebaseAnalytics.Event event : analytics().events) {
            names.add(event.name);
        }
        return names;
    }

    /**
     * One interstitial request, one banner request, the consent event and one memory-limited
     * event, so each level shows which of the four pass.
     */
    private static void sendOneOfEach() {
        EventTracker.logAdRequest("interstitial", "inter", null);
        EventTracker.logAdRequest("banner", "banner", null);
        EventTracker.logLeveledEvent("consent_gdpr_yes", null);
        EventTracker.logMemoryLimited("interstitial", "inter", null);
    }

    @Test
    public void eventLevelAndBansDecideWhatIsSent() {
        // At level 0 only the memory-limited event passes, and level 1 adds both ad requests.
        // Level 2 with ban mask 4 keeps the banner request and the consent event but drops the
        // interstitial request and the memory-limited event, which is why the third Ad_Request is
        // the banner.
        remoteConfig("ad_event_level", 0);
        sendOneOfEach();
        remoteConfig("ad_event_level", 1);
        sendOneOfEach();
        remoteConfig("ad_event_level", 2, "ad_events_banned", 4);
        sendOneOfEach();

        List<String> expected = Arrays.asList(
                "Ad_Memory_Limited",
                "Ad_Request", "Ad_Request", "Ad_Memory_Limited",
                "Ad_Request", "consent_gdpr_yes");
        assertEquals(expected, analyticsNames());
        assertEquals(expected, gameEvents);
        assertEquals("banner", analyticsEvents("Ad_Request").get(2).getString("AdFormat"));
    }

    @Test
    public void ltvTiersFireOnceADayAndAgainOnANewDay() {
        remoteConfig("ad_ltv_top_values", "[0.3, 0.2, 0.1, 0, 0, 0]");

        // Within one day the two calls raise the tier twice: Top30 and Top20 each fire once, Top10
        // never, and dailyLevel ends at 2.
        AdRevenueTracker.updateIaaValue(activity, 150_000);
        AdRevenueTracker.updateIaaValue(activity, 100_000);
        assertEquals(1, analyticsEvents("AdLTV_OneDay_Top30Percent").size());
        assertEquals(1, analyticsEvents("AdLTV_OneDay_Top20Percent").size());
        assertEquals(2, KeywordsManager.getInstance().dailyLevel);

        // Moving the last-update time two days back makes the next call a new day. Its single
        // value fires Top30 again but not Top20, so the day's total starts over instead of
        // carrying on.
        AdRevenueTracker.putLongPref(activity, "pref_iaa_last_time", System.currentTimeMillis() - 2 * 86_400_000L);
        AdRevenueTracker.updateIaaValue(activity, 150_000);
        assertEquals(2, analyticsEvents("AdLTV_OneDay_Top30Percent").size());
        assertEquals(1, analyticsEvents("AdLTV_OneDay_Top20Percent").size());
        assertTrue(analyticsEvents("AdLTV_OneDay_Top10Percent").isEmpty());
        assertEquals(2, OxAdSdkManager.getInstance().getFrequencyOfEvent(3));
    }

    @Test
    public void smallRevenueCarriesOverToItsThresholds() {
        remoteConfig("ad_revenue_fb_threshold", 0.02);

        // The first two amounts add up to 8000 and report nothing. The third makes 11000, reported
        // as a value of 0.011 with the total token but not the fb one.
        AdRevenueTracker.accumulateRevenue(activity, 4000);
        AdRevenueTracker.accumulateRevenue(activity, 4000);
        assertTrue(analyticsEvents("Total_Ads_Revenue_001").isEmpty());
        AdRevenueTracker.accumulateRevenue(activity, 3000);
        assertEquals(0.011, analyticsEvents("Total_Ads_Revenue_001").get(0).getDouble("value"), 1e-6);
        assertTrue(adjustTokens().contains("total"));
        assertFalse(adjustTokens().contains("fb"));

        // 11000 plus 12000 gives 0.023, past the 0.02 fb threshold set above, so this call adds a
        // second total token followed by fb.
        AdRevenueTracker.accumulateRevenue(activity, 12_000);
        assertEquals(Arrays.asList("total", "total", "fb"), adjustTokens());
    }

    @Test
    public void keywordMasksAndLtvBands() {
        KeywordsManager keywords = KeywordsManager.getInstance();
        // Set directly on the manager; the space in the channel shows up as an underscore in the
        // keyword.
        keywords.channel = "fb ads";
        keywords.campaign = "c1";

        // Mask 1|2 yields the channel then the campaign keyword, with no user-group or LTV entry.
        remoteConfig("allowed_keyword_type", 1 | 2, "ad_ltv_medium", 1.0, "ad_ltv_high", 5.0);
        keywords.applyKeywords(activity, false);
        assertEquals(Arrays.asList("channel:fb_ads", "campaign:c1"), AppLovinSdk.getInstance(activity).getTargetingData().getKeywords());

        // With bits 4 and 16 the list is the user group then the LTV band. A fresh LTV is below
        // the 1.0 medium value and so reads Low.
        remoteConfig("allowed_keyword_type", 4 | 16, "ad_ltv_medium", 1.0, "ad_ltv_high", 5.0);
        keywords.applyKeywords(activity, false);
        assertEquals(Arrays.asList("UserGroup:Low", "LTV:LTV_Low"), AppLovinSdk.getInstance(activity).getTargetingData().getKeywords());
        // LTV adds up across calls: 1.0 reaches medium, and the further 4.0 brings the total to
        // 5.0, which reaches high.
        LtvTracker.addLtv(1.0);
        keywords.applyKeywords(activity, false);
        assertEquals("LTV:LTV_Medium", AppLovinSdk.getInstance(activity).getTargetingData().getKeywords().get(1));
        LtvTracker.addLtv(4.0);
        keywords.applyKeywords(activity, false);
        assertEquals("LTV:LTV_High", AppLovinSdk.getInstance(activity).getTargetingData().getKeywords().get(1));

        // Bit 16 alone with medium equal to high gives an empty list, so no LTV keyword is
        // produced when the bands are not ordered.
        remoteConfig("allowed_keyword_type", 16, "ad_ltv_medium", 5.0, "ad_ltv_high", 5.0);
        keywords.applyKeywords(activity, false);
        assertTrue("no bands when medium is not below high", AppLovinSdk.getInstance(activity).getTargetingData().getKeywords().isEmpty());
    }
}
