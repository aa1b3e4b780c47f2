/*
 * Runs the Unity bridge end to end under Robolectric, from one test method. The shared
 * OxUnityAdManager singleton is initialized on MAX, runs the consent check through a real button
 * tap, then loads and shows each ad format. It then switches to AdMob and repeats the ad cycle,
 * and finally loads an interstitial through the custom adapter as Google Mobile Ads would. Every
 * bridge call is followed by settle(), because the SDKs answer on the main looper and the bridge
 * delivers from its own threads. Skipping settle() would let a show run before its load has
 * answered.
 */
package com.prilaren.oxforunity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.adsdk.android.ads.gdpr.GDPRTool;
import com.adsdk.android.ads.gdpr.custom.CustomConsentActivity;
import com.adsdk.customadapters.admob.admob2admob.AdmobMediationAdapter;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.union.game.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Plays Unity's part under Robolectric: a game activity calls the bridge as a Unity game would,
 * and every message that Unity would receive is printed ("Unity <- ..."). Then it plays the host's
 * part for the custom AdMob adapter. Run with: mvn -B -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {

    @Test
    public void playAsAUnityGame() {
        // setup() drives the activity through create, start and resume, so the bridge gets a
        // resumed host activity.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // The bridge finds its activity through this static field, the same way it does inside a
        // Unity game.
        UnityPlayer.currentActivity = game;
        // The manager is a process-wide singleton, so its state carries from step to step.
        OxUnityAdManager ads = OxUnityAdManager.getInstance();

        // The stand-in ad servers: the user is in the EU, each impression pays, each video rewards.
        System.setProperty("stubs.subjectToGdpr", "true");
        MaxAd.setNextRevenue(0.002);
        AdValue.setNextValueMicros(2000);
        MaxReward.setNextReward("coins", 10);
        RewardItem.setNextReward("coins", 10);

        // Platform 0 selects AppLovin MAX, the same value OxBannerAdHelper checks for.
        step("Initialize on AppLovin MAX (platform 0), SDK " + ads.getSdkVersion());
        ads.initialSdk(0);
        settle();

        step("Consent check, with the SDK's own consent screens");
        ads.initConsentManager(GDPRTool.MAX, "https://game.example/privacy");
        settle();
        // Robolectric records started activities but does not launch them, so the consent screen
        // is built from the next started intent.
        step("showConsentDialog(false) -> " + ads.showConsentDialog(false) + "; the user taps Accept");
        ActivityController<CustomConsentActivity> consent =
                Robolectric.buildActivity(CustomConsentActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        // Tapping Accept is what records the user's consent.
        consent.get().findViewById(R.id.prilaren_consent_privacy_accept).performClick();
        // Walks the consent activity through the rest of its lifecycle, as the system would after
        // it finishes.
        consent.pause().stop().destroy();
        settle();

        playAds(ads, "max");

        step("Switch to AdMob (platform 1)");
        // The settle that follows lets the switch finish before the next loads ask which platform
        // to use.
        ads.switchMediationPlatform(1);
        settle();
        playAds(ads, "admob");

        step("Google Mobile Ads loads an interstitial through the custom adapter");
        Bundle serverParameters = new Bundle();
        // The JSON under "parameter" names the placement that the adapter is asked to load.
        serverParameters.putString("parameter", "{\"placementId\":\"admob-inter-via-adapter\"}");
        new AdmobMediationAdapter().loadInterstitialAd(new MediationInterstitialAdConfiguration(game, serverParameters),
                new MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>() {
                    @Override
                    public MediationInterstitialAdCallback onSuccess(MediationInterstitialAd ad) {
                        System.out.println("Host <- adapter loaded " + ad.getClass().getSimpleName());
                        // Returns no callback because this host only loads the ad, so show events
                        // have nowhere to be reported.
                        return null;
                    }

                    @Override
                    public void onFailure(AdError adError) {
                        System.out.println("Host <- adapter failed " + adError);
                    }
                });
        settle();
    }

    /**
     * Ad unit ids are prefixed with the platform, so one cycle serves both MAX and AdMob. Each
     * load settles before its show; otherwise the show would find the ad not ready and only log
     * the limitation.
     */
    private static void playAds(OxUnityAdManager ads, String platform) {
        step("Load and show an interstitial");
        ads.loadInterstitial(platform + "-interstitial", "main_menu");
        settle();
        ads.showInterstitial(platform + "-interstitial", "level_end");
        settle();

        step("Load and show a rewarded ad");
        ads.loadRv(platform + "-rewarded", "shop");
        settle();
        ads.showRv(platform + "-rewarded", "double_coins");
        settle();

        step("Load and show a banner at the bottom center");
        // The 7 is the position that the step's text names, bottom center.
        ads.loadBanner(platform + "-banner", 7, "home");
        settle();
        ads.showBanner(platform + "-banner", "home");
        settle();
    }

    private static void step(String description) {
        System.out.println();
        System.out.println("== " + description);
    }

    /**
     * Lets the SDKs answer on the main looper, then gives the bridge's threads time to deliver.
     */
    private static void settle() {
        // Advances the paused main looper by 200 ms and runs every task due by then, including SDK
        // callbacks and posted retries. The sleep then gives background threads real time to
        // deliver.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        try {
            Thread.sleep(150);
        } catch (InterruptedException e) {
            Log.w("UnityGameExample", e);
            // Restores the interrupt flag so that JUnit can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
