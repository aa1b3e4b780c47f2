/*
 * Collects what the game must supply, namely its Adjust tokens and install age, and offers an
 * overridable hook for ad events.
 */
package com.adsdk.android.ads;

import android.os.Bundle;

import com.adsdk.core.AdLogger;

/**
 * What the game hands to the SDK: its Adjust tokens, its day count since install, and a hook that
 * receives every ad event the SDK sends.
 */
public abstract class AdEventCallback {

    public abstract OxAdjustTokens getAdjustTokens();

    public abstract int getDayCountSinceInstall();

    /**
     * By default this only logs the event; a game overrides it to forward events to its own
     * analytics.
     */
    public void onTrackEvent(String eventName, Bundle eventBundle) {
        AdLogger.logDebug("Track event " + eventName + ": " + eventBundle);
    }
}
