/*
 * Replacement for the Thinking Analytics SDK (not served here). Nothing is uploaded: one instance
 * per app id logs and keeps every event that it is sent.
 */
package cn.thinkingdata.android;

import android.util.Log;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ThinkingAnalyticsSDK {

    private static final Map<String, ThinkingAnalyticsSDK> instances = new ConcurrentHashMap<>();

    public final TDConfig config;
    /**
     * Not in the Thinking Analytics SDK: each tracked event is kept here as its name, a space and
     * the properties' JSON text.
     */
    public final List<String> trackedEvents = new CopyOnWriteArrayList<>();

    private ThinkingAnalyticsSDK(TDConfig config) {
        this.config = config;
    }

    public static ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        return instances.computeIfAbsent(config.appId, id -> new ThinkingAnalyticsSDK(config));
    }

    public void track(String eventName, JSONObject properties) {
        String event = eventName + " " + properties;
        trackedEvents.add(event);
        Log.i("ThinkingAnalytics", "track " + event + " -> " + config.serverUrl);
    }
}
