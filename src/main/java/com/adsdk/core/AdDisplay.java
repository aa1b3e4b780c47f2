/*
 * Implementations put the ad into a container the caller supplies and take it out again with
 * hidAd.
 */
package com.adsdk.core;

import android.view.ViewGroup;

/**
 * An ad that is shown inside a container of the game's layout.
 */
public interface AdDisplay {

    void hidAd();

    void showAd(ViewGroup container);
}
