/*
 * Replacement for the Adjust SDK's instance (not served here). It keeps what it is sent; the
 * attribution, which the Adjust server would answer, is whatever was last set.
 */
package com.adjust.sdk;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Events and ad revenues are only kept in the public lists and logged, never sent to Adjust;
 * getAttribution is null until setAttribution is called.
 */
public class AdjustInstance {

    private static final String TAG = "Adjust";

    public final List<AdjustEvent> trackedEvents = new CopyOnWriteArrayList<>();
    public final List<AdjustAdRevenue> trackedAdRevenues = new CopyOnWriteArrayList<>();
    private volatile AdjustAttribution attribution;

    public void trackEvent(AdjustEvent event) {
        trackedEvents.add(event);
        Log.i(TAG, "trackEvent " + event.eventToken + " revenue=" + event.revenue + " " + event.callbackParameters);
    }

    public void trackAdRevenue(AdjustAdRevenue adRevenue) {
        trackedAdRevenues.add(adRevenue);
        Log.i(TAG, "trackAdRevenue " + adRevenue.source + " " + adRevenue.revenue + " " + adRevenue.currency);
    }

    public AdjustAttribution getAttribution() {
        return attribution;
    }

    public void setAttribution(AdjustAttribution attribution) {
        this.attribution = attribution;
    }
}
