/*
 * Runs interstitial and rewarded helpers through the SDK under Robolectric. Each test picks the
 * platform through initialize and moves time forward with idle and idleFor from SdkTestCase. The
 * two lists collect the error messages the game would receive, so the assertions can count and
 * read them. Remote config and meta-data are set before the SDK is initialised.
 */
package com.adsdk.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.adsdk.android.ads.interstitial.FallbackInterstitialAdHelper;
import com.adsdk.android.ads.interstitial.GoogleInterstitialAdHelper;
import com.adsdk.android.ads.interstitial.InterstitialAdListener;
import com.adsdk.android.ads.interstitial.OxInterstitialAdHelper;
import com.adsdk.android.ads.rewarded.AdMobRewardedAdHelper;
import com.adsdk.android.ads.rewarded.OxRewardedAdHelper;
import com.adsdk.android.ads.rewarded.RewardedAdListener;
import com.adsdk.testing.SdkTestCase;
import com.amazon.device.ads.DTBAdResponse;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules under interstitial and rewarded ads: load retries, the display watchdog, the memory
 * limit, the limitation text and what a MAX load carries.
 */
public class FullScreenRulesTest extends SdkTestCase {

    /**
     * Each test method gets a new test object, so these lists start empty in every test.
     */
    private final List<String> loadFailures = new ArrayList<>();
    private final List<String> displayFailures = new ArrayList<>();

    private void initialize(int platform) {
        // Platform 0 gives the MAX helpers and 1 the AdMob ones, which the casts below rely on.
        // idle lets the start-up finish.
        OxAdSdkManager.getInstance().initialize(activity, platform, null);
        idle();
    }

    private OxInterstitialAdHelper interstitial(String adUnitId) {
        OxInterstitialAdHelper helper = OxInterstitialAdHelper.createAd(activity, adUnitId);
        helper.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoadFailed(String vendor, String errorMessage) {
                loadFailures.add(errorMessage);
            }

            @Override
            public void onAdDisplayFailed(String vendor, String errorMessage) {
                displayFailures.add(errorMessage);
            }
        });
        return helper;
    }

    private OxRewardedAdHelper rewarded(String adUnitId) {
        OxRewardedAdHelper helper = OxRewardedAdHelper.createAd(activity, adUnitId);
        helper.setAdListener(new RewardedAdListener() {
            @Override
            public void onAdDisplayFailed(String vendor, String errorMessage) {
                displayFailures.add(errorMessage);
            }
        });
        return helper;
    }

    @Test
    public void failedLoadsRetryWithBackoffAndAtOnceWhenTheNetworkReturns() {
        initialize(1);
        // An empty ad unit id makes the loads fail, which drives the retry path.
        GoogleInterstitialAdHelper helper = (GoogleInterstitialAdHelper) interstitial("");
        helper.loadAd("menu");
        idle();
        assertEquals(1, helper.mRetryCount);

        // The wait doubles: the first retry comes after 2000 ms, so the count is still 1 at 1999
        // ms and becomes 2 at 2000 ms; the next wait is 4000 ms and brings the count to 3.
        idleFor(1999);
        assertEquals(1, helper.mRetryCount);
        idleFor(1);
        assertEquals(2, helper.mRetryCount);
        idleFor(4000);
        assertEquals(3, helper.mRetryCount);
        assertEquals("only the first failure reaches the game", 1, loadFailures.size());

        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivityManager).getNetworkCallbacks()) {
            callback.onAvailable(null);
        }
        idle();
        assertEquals("the network's return loads at once and restarts the backoff", 1, helper.mRetryCount);

        // Clearing the active network first makes the state read during onLost offline, because
        // ConnectivityMonitor reports the device's state rather than the network that was lost.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivityManager).getNetworkCallbacks()) {
            callback.onLost(null);
        }
        // Two minutes is far longer than the waits above, so any retry still pending would have
        // raised the count.
        idleFor(120_000);
        assertEquals("offline, the pending retry is dropped", 1, helper.mRetryCount);
    }

    @Test
    public void watchdogClosesAnAdThatNeverDisplays() {
        initialize(1);
        GoogleInterstitialAdHelper interstitial = (GoogleInterstitialAdHelper) interstitial("inter");
        AdMobRewardedAdHelper rewarded = (AdMobRewardedAdHelper) rewarded("rv");
        interstitial.loadAd("menu");
        rewarded.loadAd("shop");
        idle();

        interstitial.showAd("level_end");
        rewarded.showAd("double_coins");
        // Dropping the loaded ad objects after the show means the ads never report a display, so
        // the watchdog has to act.
        interstitial.mInterstitialAd = null;
        rewarded.rewardedAd = null;
        // The watchdog fires at exactly 10,000 ms: nothing has happened at 9,999 ms, and both
        // failures arrive one millisecond later.
        idleFor(9_999);
        assertTrue(displayFailures.isEmpty());
        idleFor(1);

        assertEquals(2, displayFailures.size());
        assertEquals("Ads black screen or white screen, forced to close.", displayFailures.get(0));
        List<Intent> started = new ArrayList<>();
        // add(0, …) reverses the order in which the shadow hands the intents back.
        for (Intent intent = shadowOf(activity).getNextStartedActivity(); intent != null; intent = shadowOf(activity).getNextStartedActivity()) {
            started.add(0, intent);
        }
        // The fixed indices 2 and 3 depend on the exact number and order of activity starts; one
        // extra start would shift them.
        Intent finishHelper = started.get(2);
        assertEquals(FullScreenAdHelperActivity.class.getName(), finishHelper.getComponent().getClassName());
        assertTrue(finishHelper.getBooleanExtra("is_finish", false));
        Intent backToGame = started.get(3);
        assertEquals(activity.getClass().getName(), backToGame.getComponent().getClassName());
        // The reorder flag matches the intent that BlankScreenHandler builds.
        assertTrue((backToGame.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
    }

    @Test
    public void memoryLimitRefusesTheShow() {
        // A limit of 1,000,000 MB is above the free memory, so isMemoryLimitReached returns true
        // for both formats.
        remoteConfig("ad_memory_limit_interstitial", 1_000_000, "ad_memory_limit_rewarded", 1_000_000);
        initialize(0);
        OxInterstitialAdHelper maxInterstitial = interstitial("inter");
        maxInterstitial.loadAd("menu");
        idle();
        maxInterstitial.showAd("level_end");
        idle();

        // Initialising again with 1 switches to AdMob, so the same rule is checked on the second
        // platform.
        initialize(1);
        OxRewardedAdHelper admobRewarded = rewarded("rv");
        admobRewarded.loadAd("shop");
        idle();
        admobRewarded.showAd("double_coins");
        idle();

        assertEquals(2, displayFailures.size());
        assertEquals("Memory limit reached", displayFailures.get(0));
        // A refused show leaves the loaded ad in place, so it is still ready.
        assertTrue(maxInterstitial.isReady());
        List<Bundle> limited = analyticsEvents("Ad_Memory_Limited");
        assertEquals("interstitial", limited.get(0).getString("AdFormat"));
        assertEquals("rewarded", limited.get(1).getString("AdFormat"));
    }

    @Test
    public void showsThatAreNotReadyLogTheirLimitation() {
        // Raises the event level from its default of 0 so that the Ad_Show events below are
        // recorded.
        remoteConfig("ad_event_level", 1);
        initialize(0);
        OxInterstitialAdHelper helper = interstitial("inter");

        // Shown without a load, so the helper is still idle and the show is refused as not ready.
        helper.showAd("level_end");
        idle();
        helper.onClientShowingLimitation("level_end", "Cooling down");

        List<Bundle> shows = analyticsEvents("Ad_Show");
        assertEquals("Ad Not Ready, Reason: Ad is idle", shows.get(0).getString("Limitation"));
        // Only the prefix is checked, because the failed interval value follows it.
        assertTrue(shows.get(1).getString("Limitation").startsWith("Cooling down, Reason: Ad is idle, Failed interval: "));
    }

    @Test
    public void maxLoadCarriesExtraParametersAndTheApsBid() {
        metaData("aps.appid", "aps-app", "aps.interstitial.slotid", "aps-slot", "aps.interstitial.style", 1);
        initialize(0);
        FallbackInterstitialAdHelper helper = (FallbackInterstitialAdHelper) interstitial("inter");

        helper.setExtraParametersForMax("disable_auto_retries", "true");
        helper.loadAd("menu");
        idle();

        assertTrue(helper.isReady());
        assertEquals("true", helper.mInterstitialAd.getExtraParameters().get("disable_auto_retries"));
        // The bid sits under the amazon_ad_response key that MaxApsLoader.onSuccess sets before
        // loading, and its slot id matches the slot given in meta-data.
        DTBAdResponse bid = (DTBAdResponse) helper.mInterstitialAd.getLocalExtraParameters().get("amazon_ad_response");
        assertEquals("aps-slot", bid.size.slotUUID);
    }
}
