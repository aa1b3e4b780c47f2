package com.adsdk.core;

/**
 * Adds ready and dismissed events; their no-op bodies live in ExtendedAdListenerDefaults.
 */
public interface ExtendedAdListener extends AdEventListener {
    void onAdReady();

    void onAdDismissed();
}
