/*
 * Forwards tracking calls, the Adjust tokens and the install day count to the callback registered
 * with the SDK manager, looking it up again on each call and falling back to null, -1 or doing
 * nothing when none is set.
 */
package com.adsdk.core;

import android.os.Bundle;

import com.adsdk.android.ads.AdEventCallback;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.OxAdjustTokens;

/**
 * @Description Ad效果反馈工具类
 */
public class AdCallbackHelper {


    public static OxAdjustTokens getAdjustTokens() {

        AdEventCallback adEventCallback = getAdEventCallback2();
        return adEventCallback != null ? adEventCallback.getAdjustTokens() : null;
    }

    public static AdEventCallback getAdEventCallback2() {
        return OxAdSdkManager.getInstance().getAdEventCallback();
    }

    public static int getDayCountSinceInstall() {
        AdEventCallback adEventCallback = getAdEventCallback2();

        // -1 means no callback is registered, which sets it apart from any day count the callback
        // itself returns.
        return adEventCallback == null ? -1 : adEventCallback.getDayCountSinceInstall();
    }

    public static void trackEvent(String eventName, Bundle bundle) {
        AdEventCallback adEventCallback = getAdEventCallback2();
        if (adEventCallback != null) {
            adEventCallback.onTrackEvent(eventName, bundle);
        }
    }

}
