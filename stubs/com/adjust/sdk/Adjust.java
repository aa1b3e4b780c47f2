/*
 * Replacement for the Adjust SDK's entry (not served here). Nothing is uploaded: the default
 * instance logs and keeps every event and ad revenue it is sent.
 */
package com.adjust.sdk;

public class Adjust {

    private static AdjustInstance defaultInstance;

    public static synchronized AdjustInstance getDefaultInstance() {
        if (defaultInstance == null) {
            defaultInstance = new AdjustInstance();
        }
        return defaultInstance;
    }

    public static void trackEvent(AdjustEvent event) {
        getDefaultInstance().trackEvent(event);
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        getDefaultInstance().trackAdRevenue(adRevenue);
    }
}
