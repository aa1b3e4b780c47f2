/*
 * Stand-in for the AppLovin MAX SDK's settings (not served here): it holds what it is told.
 */
package com.applovin.sdk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Muting and verbose logging are only recorded; nothing here reads them to change ads or logs.
 */
public class AppLovinSdkSettings {

    private final Map<String, String> extraParameters = new ConcurrentHashMap<>();
    private boolean verboseLogging;
    private boolean muted;

    public void setVerboseLogging(boolean verboseLogging) {
        this.verboseLogging = verboseLogging;
    }

    public boolean isVerboseLoggingEnabled() {
        return verboseLogging;
    }

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public Map<String, String> getExtraParameters() {
        return extraParameters;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isMuted() {
        return muted;
    }
}
