/*
 * Replacement for the Adjust SDK's entry (not served here). Nothing is uploaded: the default
 * instance logs and keeps every event and ad revenue it is sent.
 */
package com.adjust.sdk;

public class Adjust {

    private static final AdjustInstance defaultInstance = new AdjustInstance();

    public static AdjustInstance getDefaultInstance() {
        return defaultInstance;
    }

    public static void trackEvent(AdjustEvent event) {
        defaultInstance.trackEvent(event);
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        defaultInstance.trackAdRevenue(adRevenue);
    }
}
