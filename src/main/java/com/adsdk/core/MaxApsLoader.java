/*
 * Connects an APS bid request to a MAX load. Whichever callback arrives stores its result under
 * its own local extra key and then runs loadAd, so the MAX ad is loaded once per APS answer,
 * whether or not a bid came back.
 */
package com.adsdk.core;

/**
 * Hands an APS bid, or the error that came instead, to a MAX ad as a local extra parameter and
 * then loads the ad, so that the bid competes in the MAX auction.
 */
public class MaxApsLoader implements ApsAdManager.ApsAdCallback {

    private final LocalExtraParameterSetter setter;
    private final Runnable loadAd;

    public MaxApsLoader(LocalExtraParameterSetter setter, Runnable loadAd) {
        this.setter = setter;
        this.loadAd = loadAd;
    }

    @Override
    public void onSuccess(com.amazon.device.ads.DTBAdResponse response) {
        setter.setLocalExtraParameter("amazon_ad_response", response);
        loadAd.run();
    }

    @Override
    public void onFailure(com.amazon.device.ads.AdError error) {
        setter.setLocalExtraParameter("amazon_ad_error", error);
        loadAd.run();
    }

    public interface LocalExtraParameterSetter {
        void setLocalExtraParameter(String key, Object value);
    }
}
