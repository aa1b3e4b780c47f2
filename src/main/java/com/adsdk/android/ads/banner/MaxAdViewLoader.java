/*
 * Backs a banner or MRec helper with an AppLovin MAX ad view and forwards its events to the
 * helper. The view's size and format are fixed at construction from the helper's format and
 * whether the device is a tablet. Each load goes through APS when APS has a slot for the format,
 * and otherwise goes straight to MAX. MAX's paid event stands in for the impression, and it also
 * drives revenue tracking.
 */
package com.adsdk.android.ads.banner;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import com.adsdk.core.AdRevenueTracker;
import com.adsdk.core.ApsAdManager;
import com.adsdk.core.MaxApsLoader;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;

/**
 * An AppLovin MAX ad view: an MREC for an MRec, otherwise a banner, or a leaderboard on a tablet as
 * ApsAdManager.loadBannerAd asks APS for. Each load carries the MAX extra parameters set on the view
 * and, where APS has a slot for the format, the APS bid.
 */
class MaxAdViewLoader implements OxBannerAdHelper.AdViewLoader, MaxAdViewAdListener, MaxAdRevenueListener {

    private final OxBannerAdHelper helper;
    private final boolean isMrec;
    private final MaxAdView adView;

    MaxAdViewLoader(OxBannerAdHelper helper, Activity activity, String adUnitId) {
        this.helper = helper;
        isMrec = "mrec".equals(helper.mAdFormat);
        // MRec wins over the tablet check, so an MRec stays an MREC even on a tablet.
        MaxAdFormat format = isMrec ? MaxAdFormat.MREC
                : AppLovinSdkUtils.isTablet(activity) ? MaxAdFormat.LEADER : MaxAdFormat.BANNER;
        adView = new MaxAdView(adUnitId, format, activity);
        adView.setListener(this);
        adView.setRevenueListener(this);
        // The view takes the format's size in dp.
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Converts the format's dp size to pixels; for example, a 320x50 banner at density 2.0
        // becomes 640x100 px, rounded to the nearest pixel.
        adView.setLayoutParams(new FrameLayout.LayoutParams(
                Math.round(format.getSize().getWidth() * metrics.density),
                Math.round(format.getSize().getHeight() * metrics.density)));
    }

    @Override
    public View getView() {
        return adView;
    }

    @Override
    public void load() {
        Context context = adView.getContext();
        // APS gets the view's local extra parameter setter for its bid, and the view's loadAd to
        // run once the bid is set.
        MaxApsLoader apsLoader = new MaxApsLoader(adView::setLocalExtraParameter, adView::loadAd);
        // With no APS slot configured for this format, the view loads from MAX alone.
        if (isMrec && ApsAdManager.hasMrecSlot(context)) {
            ApsAdManager.loadMrecAd(context, apsLoader);
        } else if (!isMrec && ApsAdManager.hasBannerSlot(context)) {
            ApsAdManager.loadBannerAd(context, apsLoader);
        } else {
            adView.loadAd();
        }
    }

    @Override
    public void setExtraParameter(String key, String value) {
        adView.setExtraParameter(key, value);
    }

    @Override
    public void setAutoRefresh(boolean enabled) {
        if (enabled) {
            adView.startAutoRefresh();
        } else {
            adView.stopAutoRefresh();
        }
    }

    @Override
    public void destroy() {
        adView.destroy();
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        // The network, creative and revenue of every load the view reports, refreshes included,
        // replace what the helper logs for the next show.
        helper.onAdLoaded(ad.getNetworkName(), ad.getCreativeId(), ad.getRevenue());
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        helper.onAdLoadFailed(error.getMessage());
    }

    /**
     * MAX reports a view's impression through its paid event.
     */
    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        helper.onAdImpression(ad.getNetworkName(), ad.getCreativeId(), ad.getRevenue());
        AdRevenueTracker.trackMaxAdRevenue(ad, helper.showPlacement());
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        helper.onAdClicked(ad.getNetworkName(), ad.getCreativeId(), ad.getRevenue());
    }

    @Override
    public void onAdExpanded(MaxAd ad) {
        helper.onAdExpanded();
    }

    @Override
    public void onAdCollapsed(MaxAd ad) {
        helper.onAdCollapsed();
    }

    // MAX does not call these for ad views.
    @Override
    public void onAdDisplayed(MaxAd ad) {
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
    }

    @Override
    public void onAdHidden(MaxAd ad) {
    }
}
