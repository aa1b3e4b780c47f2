package com.adsdk.core;

/**
 * Static empty bodies for onAdReady and onAdDismissed, each taking the listener first.
 */
public final class ExtendedAdListener$_CC {
    public static void $default$onAdDismissed(ExtendedAdListener listener) {
    }

    public static void $default$onAdReady(ExtendedAdListener listener) {
    }
}
