/*
 * Drives the AdMob-to-AdMob custom adapter the way Google Mobile Ads would. Each test builds a
 * mediation configuration whose server bundle carries a JSON parameter with a placement id, calls
 * the adapter's load method, and runs the main looper with idle(). It then checks the mapped ad
 * and the event sequence. Loading keeps what the adapter hands to onSuccess or onFailure and
 * returns the shared Host as the format's callback, so every event the adapter reports about that
 * ad ends up in host.events. Failing loads and version reporting follow the same path.
 */
package com.adsdk.customadapters.admob.admob2admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.adsdk.testing.SdkTestCase;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationNativeAdCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.google.android.gms.ads.rewarded.RewardItem;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The custom adapter as Google Mobile Ads drives it: this test plays the host, loading each format
 * with a server parameter and recording what reaches the mediation callbacks.
 */
public class AdmobMediationAdapterTest extends SdkTestCase {

    /**
     * JUnit makes a new test instance per test, so each test gets a new adapter and a host whose
     * event list starts empty.
     */
    private final AdmobMediationAdapter adapter = new AdmobMediationAdapter();
    private final Host host = new Host();

    /**
     * Puts an arbitrary string under the "parameter" entry, so malformed values can be tested as
     * well as valid JSON.
     */
    private static Bundle server(String parameter) {
        Bundle serverParameters = new Bundle();
        serverParameters.putString("parameter", parameter);
        return serverParameters;
    }

    /**
     * Wraps the id in a JSON object under placementId. An empty id still gives well-formed JSON,
     * which the failure test relies on.
     */
    private static Bundle placement(String placementId) {
        return server("{\"placementId\":\"" + placementId + "\"}");
    }

    @Test
    public void initializeReportsSuccess() {
        List<String> results = new ArrayList<>();
        // Asserted right after the call with no idle(), so success is expected synchronously and
        // exactly once, with no error string.
        adapter.initialize(activity, new InitializationCompleteCallback() {
            @Override
            public void onInitializationSucceeded() {
                results.add("succeeded");
            }

            @Override
            public void onInitializationFailed(String error) {
                results.add(error);
            }
        }, Collections.emptyList());
        assertEquals(Collections.singletonList("succeeded"), results);
    }

    @Test
    public void bannerLoadsTheAdMobView() {
        Loading<MediationBannerAd, MediationBannerAdCallback> loading = new Loading<>();
        adapter.loadBannerAd(new MediationBannerAdConfiguration(activity, placement("banner-1"), AdSize.BANNER), loading);
        idle();

        // getView is the AdMob AdView the adapter built, carrying the placement id as its ad unit
        // and the requested size.
        AdView adView = (AdView) loading.loaded.getView();
        assertEquals("banner-1", adView.getAdUnitId());
        assertEquals(AdSize.BANNER, adView.getAdSize());
        adView.getAdListener().onAdClicked();
        // The impression comes before the click, so loading already reported one impression by the
        // time the looper ran.
        assertEquals(List.of("impression", "clicked"), host.events);
    }

    @Test
    public void interstitialLoadsShowsAndForwards() throws Exception {
        Loading<MediationInterstitialAd, MediationInterstitialAdCallback> loading = new Loading<>();
        adapter.loadInterstitialAd(new MediationInterstitialAdConfiguration(activity, placement("inter-1")), loading);
        idle();

        // Opened, impression and closed arrive only when idle() runs the looper. That is why the
        // click, fired directly on the wrapped ad's callback, is recorded first.
        loading.loaded.showAd(activity);
        // The wrapped InterstitialAd is a private field of the mediation ad, so reflection reads
        // it to reach the content callback the adapter installed.
        Field field = loading.loaded.getClass().getDeclaredField("interstitialAd");
        field.setAccessible(true);
        ((InterstitialAd) field.get(loading.loaded)).getFullScreenContentCallback().onAdClicked();
        // A second show of the same ad is expected to end in failedToShow rather than another
        // open.
        loading.loaded.showAd(activity);
        idle();

        assertEquals(List.of("clicked", "opened", "impression", "closed", "failedToShow"), host.events);
    }

    @Test
    public void rewardedLoadsShowsAndRewards() {
        // Sets what the stub grants on the next show; the adapter is expected to pass it on as
        // type coins, amount 10.
        RewardItem.setNextReward("coins", 10);
        Loading<MediationRewardedAd, MediationRewardedAdCallback> loading = new Loading<>();
        adapter.loadRewardedAd(new MediationRewardedAdConfiguration(activity, placement("rv-1")), loading);
        idle();

        loading.loaded.showAd(activity);
        idle();

        // The reward is reported between the impression and the close.
        assertEquals(List.of("opened", "impression", "reward coins 10", "closed"), host.events);
    }

    @Test
    public void nativeAdIsMapped() {
        Loading<UnifiedNativeAdMapper, MediationNativeAdCallback> loading = new Loading<>();
        adapter.loadNativeAd(new MediationNativeAdConfiguration(activity, placement("native-1")), loading);
        idle();

        // The mapper copies the loaded ad's headline and call to action, and an impression is
        // already recorded on load.
        assertEquals("Native ad of native-1", loading.loaded.getHeadline());
        assertEquals("Open", loading.loaded.getCallToAction());
        assertEquals(List.of("impression"), host.events);
    }

    @Test
    public void missingOrInvalidPlacementFailsWith101() {
        // Four ways to lack a usable placement: no parameter at all, a parameter that is not JSON,
        // JSON without placementId, and an empty placementId.
        Loading<MediationBannerAd, MediationBannerAdCallback> banner = new Loading<>();
        adapter.loadBannerAd(new MediationBannerAdConfiguration(activity, new Bundle(), AdSize.BANNER), banner);
        Loading<MediationInterstitialAd, MediationInterstitialAdCallback> interstitial = new Loading<>();
        adapter.loadInterstitialAd(new MediationInterstitialAdConfiguration(activity, server("not json")), interstitial);
        Loading<MediationRewardedAd, MediationRewardedAdCallback> rewarded = new Loading<>();
        adapter.loadRewardedAd(new MediationRewardedAdConfiguration(activity, server("{}")), rewarded);
        Loading<UnifiedNativeAdMapper, MediationNativeAdCallback> nativeAd = new Loading<>();
        adapter.loadNativeAd(new MediationNativeAdConfiguration(activity, placement("")), nativeAd);
        idle();

        // Each must fail with code 101 and a message naming the Placement ID, and never reach
        // onSuccess.
        for (Loading<?, ?> loading : List.of(banner, interstitial, rewarded, nativeAd)) {
            assertNull(loading.loaded);
            assertEquals(101, loading.failure.getCode());
            assertTrue(loading.failure.getMessage().contains("Placement ID"));
        }
    }

    @Test
    public void versionsFollowTheMobileAdsSdk() {
        // The adapter reports the same version string as the SDK it wraps.
        assertEquals("23.6.0", adapter.getSDKVersionInfo().toString());
        assertEquals("23.6.0", adapter.getVersionInfo().toString());
    }

    /**
     * What Google Mobile Ads does with a load: keeps what loaded, or the failure, and hands back
     * its callback.
     */
    private class Loading<A, C> implements MediationAdLoadCallback<A, C> {
        /**
         * Set only by onSuccess; it stays null when the load fails.
         */
        A loaded;
        AdError failure;

        @Override
        @SuppressWarnings("unchecked")
        public C onSuccess(A mediationAd) {
            loaded = mediationAd;
            // Host implements all four callback interfaces, so this unchecked cast holds for
            // whichever format C is.
            return (C) host;
        }

        @Override
        public void onFailure(AdError adError) {
            failure = adError;
        }
    }

    /**
     * The host's callbacks, recording each event they are told.
     */
    private static class Host implements MediationBannerAdCallback, MediationInterstitialAdCallback,
            MediationRewardedAdCallback, MediationNativeAdCallback {
        /**
         * Each report appends one label, so both the order and the count of host calls are
         * checked.
         */
        final List<String> events = new ArrayList<>();

        @Override
        public void reportAdClicked() {
            events.add("clicked");
        }

        @Override
        public void reportAdImpression() {
            events.add("impression");
        }

        @Override
        public void onAdOpened() {
            events.add("opened");
        }

        @Override
        public void onAdClosed() {
            events.add("closed");
        }

        @Override
        public void onAdFailedToShow(AdError adError) {
            events.add("failedToShow");
        }

        @Override
        public void onUserEarnedReward(RewardItem rewardItem) {
            // Formatted as type then amount, for example "reward coins 10".
            events.add("reward " + rewardItem.getType() + " " + rewardItem.getAmount());
        }
    }
}
