/*
 * Exercises the Unity bridge's banner and MRec calls end to end on both mediation platforms. A
 * test starts the bridge for platform 0, which yields MAX views, or 1, which yields AdMob views.
 * It loads an ad, waits for Unity's loaded message and shows it. It then inspects the container
 * the bridge put on the activity's decor view and the ad view inside it. Listener calls on that
 * view must come back to Unity as callback messages, and hide, destroy and auto-refresh calls are
 * checked against container and view state.
 */
package com.prilaren.oxforunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.adjust.sdk.Adjust;
import com.adsdk.testing.SdkTestCase;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.junit.Test;

/**
 * Banners and MRecs as Unity loads and shows them, on each platform, and the rules of their
 * containers.
 */
public class BannerAdsTest extends SdkTestCase {

    private OxUnityAdManager startBridge(int platform) {
        OxUnityAdManager bridge = OxUnityAdManager.getInstance();
        bridge.initialSdk(platform);
        // Waits for the initialized message, so no load starts before the bridge reports the SDK
        // ready.
        awaitUnity("OnSdkInitializedCallback");
        return bridge;
    }

    private ViewGroup decorView() {
        return (ViewGroup) activity.getWindow().getDecorView();
    }

    /**
     * The container that the bridge added last to the decor view.
     */
    private FrameLayout lastContainer() {
        // Relies on each show adding its container as the decor view's last child, so right after
        // a show this is that ad's container.
        return (FrameLayout) decorView().getChildAt(decorView().getChildCount() - 1);
    }

    private static int gravity(View container) {
        return ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity;
    }

    @Test
    public void bannerOnMax() throws Exception {
        OxUnityAdManager bridge = startBridge(0);
        // The stub reports this revenue for the next ad, and the last assertion expects it as
        // Adjust's first tracked ad revenue.
        MaxAd.setNextRevenue(0.001);

        // Position 7 gives a bottom-center container, as the gravity check below asserts.
        bridge.loadBanner("banner-max", 7, "home");
        awaitUnity("OnBannerLoadedCallback");
        assertTrue(bridge.isBannerReady("banner-max"));

        bridge.showBanner("banner-max", "home");
        FrameLayout container = lastContainer();
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, gravity(container));
        MaxAdView adView = (MaxAdView) container.getChildAt(0);
        assertSame(MaxAdFormat.BANNER, adView.getAdFormat());
        assertEquals(View.VISIBLE, adView.getVisibility());
        // idle() runs before the read-back because the parameter reaches the view through the main
        // looper.
        bridge.setBannerExtraParametersForMax("banner-max", "adaptive_banner", "true");
        idle();
        assertEquals("true", adView.getExtraParameters().get("adaptive_banner"));

        // Calling the listener the bridge set on the view plays the part of MAX; each call is
        // expected to reach Unity as its own message carrying the ad id.
        MaxAdViewAdListener listener = adView.getListener();
        MaxAd ad = new MaxAd("banner-max", MaxAdFormat.BANNER);
        listener.onAdClicked(ad);
        listener.onAdExpanded(ad);
        listener.onAdCollapsed(ad);
        awaitUnity("OnBannerClickedCallback");
        awaitUnity("OnBannerExpandedCallback");
        assertEquals("banner-max", awaitUnity("OnBannerCollapsedCallback").getString("ad_id"));
        assertEquals(0.001, Adjust.getDefaultInstance().trackedAdRevenues.get(0).revenue, 1e-9);
    }

    @Test
    public void bannerOnAdMob() throws Exception {
        OxUnityAdManager bridge = startBridge(1);

        // Position 1 gives a top-center container, and on AdMob the view uses the standard BANNER
        // size.
        bridge.loadBanner("banner-admob", 1, "home");
        awaitUnity("OnBannerLoadedCallback");
        bridge.showBanner("banner-admob", "home");
        FrameLayout container = lastContainer();
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, gravity(container));
        AdView adView = (AdView) container.getChildAt(0);
        assertSame(AdSize.BANNER, adView.getAdSize());

        AdListener listener = adView.getAdListener();
        listener.onAdClicked();
        listener.onAdOpened();
        listener.onAdClosed();
        awaitUnity("OnBannerClickedCallback");
        awaitUnity("OnBannerOpenedCallback");
        awaitUnity("OnBannerClosedCallback");

        // An empty ad id fails the load with an error mentioning "empty", reported to Unity as a
        // failed-load message.
        bridge.loadBanner("", 1, "home");
        assertTrue(awaitUnity("OnBannerLoadFailedCallback").getString("error").contains("empty"));
    }

    @Test
    public void mrecOnMax() throws Exception {
        OxUnityAdManager bridge = startBridge(0);

        // Position 3 centers the MRec container, and the MAX view is laid out 250 high.
        bridge.loadMRec("mrec-max", 3, "pause");
        awaitUnity("OnMRecLoadedCallback");
        bridge.showMRec("mrec-max", "pause");
        FrameLayout container = lastContainer();
        assertEquals(Gravity.CENTER, gravity(container));
        MaxAdView adView = (MaxAdView) container.getChildAt(0);
        assertSame(MaxAdFormat.MREC, adView.getAdFormat());
        assertEquals(250, adView.getLayoutParams().height);

        adView.getListener().onAdExpanded(new MaxAd("mrec-max", MaxAdFormat.MREC));
        assertEquals("mrec-max", awaitUnity("OnMRecExpandedCallback").getString("ad_id"));
    }

    @Test
    public void hideDestroyAndRefreshFollowTheGame() {
        OxUnityAdManager bridge = startBridge(0);
        bridge.loadBanner("top", 1, "home");
        bridge.loadBanner("bottom", 7, "home");
        // One wait covers both loads because awaitUnity returns the first loaded message it finds.
        awaitUnity("OnBannerLoadedCallback");
        bridge.showBanner("top", "home");
        FrameLayout top = lastContainer();
        bridge.showBanner("bottom", "home");
        FrameLayout bottom = lastContainer();
        assertNotSame("each position has its own container", top, bottom);
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, gravity(top));
        MaxAdView topView = (MaxAdView) top.getChildAt(0);

        // Hiding sets both the container and the view to GONE, and showing again makes both
        // visible.
        bridge.hideBanner("top");
        assertEquals(View.GONE, top.getVisibility());
        assertEquals(View.GONE, topView.getVisibility());
        bridge.showBanner("top", "home");
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals(View.VISIBLE, topView.getVisibility());

        // On MAX, auto refresh toggles the view's own flag.
        bridge.enableBannerAutoRefresh("top", false);
        assertFalse(topView.isAutoRefreshEnabled());
        bridge.enableBannerAutoRefresh("top", true);
        assertTrue(topView.isAutoRefreshEnabled());

        // Destroy detaches this container from the decor view and clears readiness only for this
        // id; the bottom banner stays ready.
        bridge.destroyBanner("top");
        assertNull(top.getParent());
        assertFalse(bridge.isBannerReady("top"));
        assertTrue(bridge.isBannerReady("bottom"));
    }

    @Test
    public void adMobRefreshPausesTheView() {
        OxUnityAdManager bridge = startBridge(1);
        bridge.loadMRec("mrec", 3, "pause");
        awaitUnity("OnMRecLoadedCallback");
        bridge.showMRec("mrec", "pause");
        AdView adView = (AdView) lastContainer().getChildAt(0);
        assertSame(AdSize.MEDIUM_RECTANGLE, adView.getAdSize());

        // On AdMob, turning auto refresh off pauses the AdView and turning it on resumes it.
        bridge.enableMRecAutoRefresh("mrec", false);
        assertTrue(adView.isPaused());
        bridge.enableMRecAutoRefresh("mrec", true);
        assertFalse(adView.isPaused());
    }
}
