/*
 * Base class for ad load, display, click, open and close callbacks, each empty so subclasses
 * override only what they need.
 */
package com.adsdk.core;

public abstract class AdCallback {
    public void onAdLoaded() {}
    public void onAdLoadFailed(String vendor, String errorMessage) {}
    public void onAdDisplayed() {}
    public void onAdDisplayFailed(String vendor, String errorMessage) {}
    public void onAdClicked() {}
    public void onAdClosed() {}
    public void onAdOpened() {}
}
