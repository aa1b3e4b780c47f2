/*
 * Backs ExtendedAdListener's optional callbacks with empty static bodies, so an unhandled ready or
 * dismiss event does nothing.
 */
package com.adsdk.core;

/**
 * Static empty bodies for onAdReady and onAdDismissed, each taking the listener first.
 */
public final class ExtendedAdListenerDefaults {
    public static void onAdDismissed(ExtendedAdListener listener) {
    }

    public static void onAdReady(ExtendedAdListener listener) {
    }
}
