/*
 * Reuses the banner helper unchanged, with format "mrec", so each platform's loader picks its MRec
 * size and events are logged as "mrec".
 */
package com.adsdk.android.ads.mrec;

import android.app.Activity;

import com.adsdk.android.ads.banner.OxBannerAdHelper;

/**
 * An MRec: a banner helper of format "mrec", which loads each platform's MRec size.
 */
public class OxMrecAdHelper extends OxBannerAdHelper {

    protected OxMrecAdHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId, "mrec");
    }

    public static OxMrecAdHelper createAd(Activity activity, String adUnitId) {
        return new OxMrecAdHelper(activity, adUnitId);
    }
}
