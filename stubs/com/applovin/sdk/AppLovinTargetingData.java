/*
 * Stand-in for the AppLovin MAX SDK's targeting data (not served here): it holds the keywords.
 */
package com.applovin.sdk;

import java.util.ArrayList;
import java.util.List;

public class AppLovinTargetingData {

    private volatile List<String> keywords = new ArrayList<>();

    public void setKeywords(List<String> keywords) {
        this.keywords = new ArrayList<>(keywords);
    }

    public List<String> getKeywords() {
        return keywords;
    }
}
