/*
 * An empty abstract subclass: interstitial listeners inherit only what AdCallback declares.
 */
package com.adsdk.android.ads.interstitial;

import com.adsdk.core.AdCallback;

public abstract class InterstitialAdListener extends AdCallback {
}
