/*
 * Common part of the AppLovin MAX full-screen ad stand-ins (not served here): an ad service, kept
 * plain. Callbacks arrive on the main looper, as in the real SDK. A load succeeds for a non-empty
 * ad unit id and fails with a message for an empty one; a show plays the ad through: displayed, the
 * paid event, then hidden. A click happens only when a caller calls the ad's own listener.
 */
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

import java.util.HashMap;
import java.util.Map;

/**
 * Nothing is drawn on screen: a show fires displayed, the paid event, playThrough and hidden back
 * to back in one main looper task, with no time for the user to watch or close the ad. Extra and
 * local extra parameters are only stored and never change a load.
 */
abstract class MaxFullscreenAd {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final MaxAdFormat format;
    private final Map<String, String> extraParameters = new HashMap<>();
    private final Map<String, Object> localExtraParameters = new HashMap<>();
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loadedAd;

    MaxFullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public Map<String, String> getExtraParameters() {
        return extraParameters;
    }

    public void setLocalExtraParameter(String key, Object value) {
        localExtraParameters.put(key, value);
    }

    public Map<String, Object> getLocalExtraParameters() {
        return localExtraParameters;
    }

    public void loadAd() {
        handler.post(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                listener.onAdLoadFailed(adUnitId, new MaxError(-1, "Invalid ad unit id: it is empty"));
                return;
            }
            loadedAd = new MaxAd(adUnitId, format);
            listener.onAdLoaded(loadedAd);
        });
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    public void showAd(String placement) {
        MaxAd ad = loadedAd;
        loadedAd = null;
        handler.post(() -> {
            if (ad == null) {
                listener.onAdDisplayFailed(null, new MaxError(-1, "Attempting to show ad that is not ready"));
                return;
            }
            ad.setPlacement(placement);
            listener.onAdDisplayed(ad);
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
            playThrough(ad);
            listener.onAdHidden(ad);
        });
    }

    /**
     * What happens between the display and the end of the ad.
     */
    void playThrough(MaxAd ad) {
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        loadedAd = null;
    }
}
