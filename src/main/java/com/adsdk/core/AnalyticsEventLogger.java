/*
 * Sends one analytics event to both Firebase Analytics and Adjust. logEvent takes the context from
 * OxAdSdkManager, and a null context drops the event for both destinations.
 */
package com.adsdk.core;

import android.content.Context;
import android.os.Bundle;

import com.adsdk.android.ads.OxAdSdkManager;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * 日志统一管理分发类
 */
public class AnalyticsEventLogger {
    /**
     * 全量日志分发
     */
    public static void logEventAll(Context context, String eventName, Bundle params) {

        if (context == null) {
            return;
        }
        // The application context is passed so that no Activity is held by the Firebase instance.
        logFirebaseEvent(context.getApplicationContext(), eventName, params);
        forwardToAdjust(eventName, params);

    }

    public static void logEvent(String eventName, Bundle params) {
        Context context = OxAdSdkManager.getInstance().getContext();
        logEventAll(context, eventName, params);
    }

    public static void logFirebaseEvent(Context context, String eventName, Bundle params) {
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            // The Adjust attribution report runs before every Firebase event. An exception from
            // either call is printed and swallowed, and the Adjust forwarding still runs.
            KeywordsManager.getInstance().reportAdjustAttribution();
            firebaseAnalytics.logEvent(eventName, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 日志转发给Adjust
     */
    public static void forwardToAdjust(String eventName, Bundle params) {
        // AdjustTracker sends the event only when an Adjust token is configured for this name.
        AdjustTracker.trackEvent(eventName, params);
    }


}
