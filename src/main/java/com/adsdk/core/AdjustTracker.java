/*
 * Sends events to Adjust. For an "Ad_Impression_Revenue" bundle it first reports ad revenue, using
 * the bundle's platform, revenue, network, unit and placement. Then, for any event name, it looks
 * up an Adjust token by that name. If a token exists, it sends an AdjustEvent, taking revenue from
 * "value" and "currency" and sending the other keys as callback parameters.
 */
package com.adsdk.core;

import android.os.Bundle;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustEvent;
import com.adsdk.android.ads.OxAdjustTokens;

import java.util.Set;

public class AdjustTracker {


    /**
     * Any platform other than exactly "MAX" or "AdMob", including null, falls back to the AppLovin
     * MAX revenue source.
     */
    public static void trackAdRevenue(String platform, double value,  String networkName, String adUnit, String placement) {
        AdjustAdRevenue adRevenue;
        if ("MAX".equals(platform)) {
            adRevenue = new AdjustAdRevenue("applovin_max_sdk");
        } else if ("AdMob".equals(platform)) {
            adRevenue = new AdjustAdRevenue("admob_sdk");
        } else {
            adRevenue = new AdjustAdRevenue("applovin_max_sdk");
        }
        adRevenue.setRevenue(value, "USD");
        adRevenue.setAdRevenueNetwork(networkName);
        adRevenue.setAdRevenueUnit(adUnit);
        adRevenue.setAdRevenuePlacement(placement);
        Adjust.trackAdRevenue(adRevenue);
    }


    public static void trackEvent(String eventName, Bundle bundle) {
        if ("Ad_Impression_Revenue".equals(eventName) && bundle != null) {

            String adPlatform = bundle.getString("ad_platform");

            // Bundle.getDouble returns 0.0 when "revenue" is absent, so such a bundle reports zero
            // revenue.
            double value = bundle.getDouble("revenue");
            String networkName = bundle.getString("networkName");
            String adUnit = bundle.getString("adUnitIdentifier");
            String placement = bundle.getString("placement");

            trackAdRevenue(adPlatform, value, networkName, adUnit, placement);

        }
            // The token map comes from AdCallbackHelper; without a map nothing is sent, not even
            // the token check.
            OxAdjustTokens adjustTokens = AdCallbackHelper.getAdjustTokens();
            if (adjustTokens == null) {
                return;
            }
            String token = adjustTokens.getTokens().get(eventName);
            // An event with no token is dropped; only "total_ads_revenue_fb" logs a warning first.
            if (TextUtils.isEmpty(token)) {
                if ("total_ads_revenue_fb".equals(eventName)){
                    AdLogger.logWarning("The token of event " + eventName + " isn't provider.So it will not be tracked to Adjust");
                }
                return;
            }
            AdjustEvent adjustEvent = new AdjustEvent(token);
            // Event params
            if (bundle != null) {
                boolean revenueSet = false;
                // Revenue is set only when both keys exist. Those two keys are then skipped as
                // callback parameters so they are not sent twice, but "revenue" is still sent as a
                // parameter.
                if (bundle.containsKey("value") && bundle.containsKey("currency")) {
                    double revenue = bundle.getDouble("value");
                    String currency = bundle.getString("currency");
                    adjustEvent.setRevenue(revenue, currency);
                    revenueSet = true;
                }
                Set<String> set = bundle.keySet();
                for (String key : set) {
                    if (revenueSet && ("value".equals(key) || "currency".equals(key))) {
                        continue;
                    }
                    // Values become strings by concatenation, so a null value is sent as the text
                    // "null" and is not skipped by the empty check.
                    String value = bundle.get(key) + "";
                    if (!TextUtils.isEmpty(value)) {
                        adjustEvent.addCallbackParameter(key, value);
                    }
                }
            }
            // 请求打点
            Adjust.trackEvent(adjustEvent);

    }

}
