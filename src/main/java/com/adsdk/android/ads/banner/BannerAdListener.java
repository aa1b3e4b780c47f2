/*
 * Adds expand and collapse hooks on top of AdCallback for banner views.
 */
package com.adsdk.android.ads.banner;

import com.adsdk.core.AdCallback;

/**
 * Every hook defaults to a no-op, so a subclass overrides only what it needs.
 */
public abstract class BannerAdListener extends AdCallback {
    public void onAdExpanded() {
    }

    public void onAdCollapsed() {
    }
}
