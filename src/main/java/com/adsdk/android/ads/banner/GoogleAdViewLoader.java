/*
 * Backs a banner helper with a Google Mobile Ads AdView, mapping the view's listener and paid
 * events onto the helper's package-private callbacks. The helper owns logging and state; this
 * class only creates, loads, pauses and destroys the view and reports what the view tells it.
 */
package com.adsdk.android.ads.banner;

import android.app.Activity;
import android.view.View;

import com.adsdk.core.AdRevenueTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;

/**
 * A Google Mobile Ads view: a medium rectangle for an MRec, otherwise a banner. Its refresh is
 * stopped by pausing the view and started again by resuming it.
 */
class GoogleAdViewLoader extends AdListener implements OxBannerAdHelper.AdViewLoader {

    private final OxBannerAdHelper helper;
    private final AdView adView;

    GoogleAdViewLoader(OxBannerAdHelper helper, Activity activity, String adUnitId) {
        this.helper = helper;
        adView = new AdView(activity);
        adView.setAdUnitId(adUnitId);
        // The helper's format, "banner" or "mrec", picks the size once; an MRec helper gets
        // 300x250 and anything else gets the standard banner.
        adView.setAdSize("mrec".equals(helper.mAdFormat) ? AdSize.MEDIUM_RECTANGLE : AdSize.BANNER);
        adView.setAdListener(this);
        // Revenue is tracked under the placement of the latest show, read at the moment the
        // payment arrives.
        adView.setOnPaidEventListener(adValue ->
                AdRevenueTracker.trackAdMobRevenue(adUnitId, helper.mAdFormat, networkName(), adValue, helper.showPlacement()));
    }

    /**
     * Returns null until the view has a response, so events fired before a load has answered carry
     * no network name.
     */
    private String networkName() {
        ResponseInfo responseInfo = adView.getResponseInfo();
        return responseInfo == null ? null : responseInfo.getMediationAdapterClassName();
    }

    @Override
    public View getView() {
        return adView;
    }

    @Override
    public void load() {
        adView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void setAutoRefresh(boolean enabled) {
        if (enabled) {
            // resume() restarts the view's refresh, and pause() stops it without unloading the ad.
            adView.resume();
        } else {
            adView.pause();
        }
    }

    @Override
    public void destroy() {
        adView.destroy();
    }

    @Override
    public void onAdLoaded() {
        // AdView reports no creative id or revenue at load, so null and 0 are passed.
        helper.onAdLoaded(networkName(), null, 0);
    }

    @Override
    public void onAdFailedToLoad(LoadAdError adError) {
        helper.onAdLoadFailed(adError.getMessage());
    }

    @Override
    public void onAdImpression() {
        helper.onAdImpression(networkName(), null, 0);
    }

    @Override
    public void onAdClicked() {
        helper.onAdClicked(networkName(), null, 0);
    }

    @Override
    public void onAdOpened() {
        helper.onAdOpened();
    }

    @Override
    public void onAdClosed() {
        helper.onAdClosed();
    }
}
