/*
 * A single callback, invoked once platform initialization finishes.
 */
package com.adsdk.android.ads;

/**
 * Told once the mediation platform has finished initializing.
 */
public interface OnSdkInitializationListener {
    void onInitializationComplete();
}
