package com.adsdk.core;

/**
 * Adds ready and dismissed events; their no-op bodies live in ExtendedAdListener$_CC.
 */
public interface ExtendedAdListener extends AdEventListener {
    void onAdReady();

    void onAdDismissed();
}
