package com.adsdk.android.ads.mrec;

import com.adsdk.android.ads.banner.BannerAdListener;

/**
 * An MRec reports the same events as a banner.
 */
public abstract class MrecAdListener extends BannerAdListener {
}
