/*
 * Turns Firebase Remote Config values into typed SDK settings. Each getter reads the shared
 * FirebaseRemoteConfig instance when it is called and keeps no cache, so once newly fetched values
 * are activated, the next call returns them. Number keys go through getLong or getDouble, and some
 * are cast down to int. List keys hold JSON text that getJsonArray parses; it falls back to an
 * empty array when the value is blank or malformed. saveGdprTool is the only method that writes
 * anything: it copies the configured consent tool into GdprPrefs, using the context that
 * OxAdSdkManager holds.
 */
package com.adsdk.android.ads.util;

import android.text.TextUtils;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.gdpr.GDPRTool;
import com.adsdk.android.ads.gdpr.GdprPrefs;
import com.adsdk.core.AdLogger;
import com.adsdk.core.SystemInfoUtils;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the SDK's settings from Firebase Remote Config. An absent key reads as 0, "" or an empty
 * list, which turns the setting off.
 */
public class OxRemoteConfigHelper {

    private static final String KEY_EVENT_LEVEL = "ad_event_level";
    /**
     * A bit mask of ad formats, tested by isEventsBanned.
     */
    private static final String KEY_EVENTS_BANNED = "ad_events_banned";
    /**
     * Followed by the ad format, e.g. "ad_memory_limit_interstitial": the free memory in MB below
     * which that format is not shown.
     */
    private static final String KEY_MEMORY_LIMIT_PREFIX = "ad_memory_limit_";
    private static final String KEY_DEPTH_USER_LEVEL = "depth_user_level";
    /**
     * A JSON array of six USD thresholds, from the top 10 % to the top 60 %.
     */
    private static final String KEY_TOP_VALUES = "ad_ltv_top_values";
    private static final String KEY_FB_THRESHOLD = "ad_revenue_fb_threshold";
    private static final String KEY_UAC_CAMPAIGN = "uac_campaign";
    /**
     * A JSON array of the base keywords.
     */
    private static final String KEY_KEYWORDS = "ad_keywords";
    private static final String KEY_ALLOWED_KEYWORD_TYPE = "allowed_keyword_type";
    private static final String KEY_DAYS_OF_NEW_USER = "days_of_new_user";
    private static final String KEY_AD_LTV_MEDIUM = "ad_ltv_medium";
    private static final String KEY_AD_LTV_HIGH = "ad_ltv_high";
    /**
     * A GDPRTool value: 0 MAX, 1 Google UMP.
     */
    private static final String KEY_GDPR_TOOL = "gdpr_tool";

    private static FirebaseRemoteConfig config() {
        return FirebaseRemoteConfig.getInstance();
    }

    public static int getEventLevel() {
        // The cast to int keeps only the low 32 bits of the configured long; the same holds for
        // the other int getters.
        return (int) config().getLong(KEY_EVENT_LEVEL);
    }

    /**
     * @param formatBit 1 banner, 2 mrec, 4 interstitial, 8 rewarded
     */
    public static boolean isEventsBanned(int formatBit) {
        // Bitwise test. With the key at 5 (banner 1 plus interstitial 4), formatBit 4 gives 5 & 4
        // = 4, so the format is banned, while formatBit 2 gives 0, so it is allowed. An absent key
        // reads as 0 and bans nothing.
        return (config().getLong(KEY_EVENTS_BANNED) & formatBit) != 0;
    }

    public static boolean isMemoryLimitReached(String adFormat) {
        long limitMb = config().getLong(KEY_MEMORY_LIMIT_PREFIX + adFormat);
        // A limit of 0, which is what an absent key reads as, turns the check off. With a limit of
        // 300 and 250 MB free, 250 < 300, so the format is refused.
        return limitMb > 0 && SystemInfoUtils.getMinAvailableMemory() < limitMb;
    }

    public static int getDepthUserLevel() {
        return (int) config().getLong(KEY_DEPTH_USER_LEVEL);
    }

    /**
     * Always six values; a missing one is 0, which disables its tier.
     */
    public static double[] getTopValuesConfig() {
        double[] values = new double[6];
        JSONArray array = getJsonArray(KEY_TOP_VALUES);
        // Both bounds apply: entries past the sixth are ignored, and a shorter array leaves the
        // rest at 0. For example, [5, 3] gives 5, 3, 0, 0, 0, 0.
        for (int i = 0; i < values.length && i < array.length(); i++) {
            // optDouble with a fallback of 0 turns an entry that is not a number into 0 instead of
            // throwing.
            values[i] = array.optDouble(i, 0);
        }
        return values;
    }

    public static double getFBThreshold() {
        return config().getDouble(KEY_FB_THRESHOLD);
    }

    public static String getUacCampaign() {
        return config().getString(KEY_UAC_CAMPAIGN);
    }

    /**
     * A new list on each call, so the caller may add to it.
     */
    public static List<String> getKeywords() {
        List<String> keywords = new ArrayList<>();
        JSONArray array = getJsonArray(KEY_KEYWORDS);
        for (int i = 0; i < array.length(); i++) {
            // optString does not throw, so one odd entry cannot stop the list from being built.
            keywords.add(array.optString(i));
        }
        return keywords;
    }

    public static int getAllowedKeywordType() {
        return (int) config().getLong(KEY_ALLOWED_KEYWORD_TYPE);
    }

    public static int getDaysOfNewUser() {
        return (int) config().getLong(KEY_DAYS_OF_NEW_USER);
    }

    public static double getAdLtvMedium() {
        return config().getDouble(KEY_AD_LTV_MEDIUM);
    }

    public static double getAdLtvHigh() {
        return config().getDouble(KEY_AD_LTV_HIGH);
    }

    /**
     * Stores the configured consent tool, which then overrides the one the game passes in. Without
     * a configured tool the stored one is left as it is.
     */
    public static void saveGdprTool() {
        String tool = config().getString(KEY_GDPR_TOOL);
        if (TextUtils.isEmpty(tool)) {
            return;
        }
        try {
            // A value that is not a number falls to the catch below and is logged. A number that
            // isValidValue rejects is dropped without a log.
            int value = Integer.parseInt(tool);
            if (GDPRTool.Companion.isValidValue(value)) {
                // GdprPrefs is initialised before it is written, using the context that
                // OxAdSdkManager holds at this moment.
                GdprPrefs.INSTANCE.init(OxAdSdkManager.getInstance().getContext());
                GdprPrefs.INSTANCE.setTool(GDPRTool.Companion.fromValue(value));
            }
        } catch (NumberFormatException e) {
            AdLogger.logError("Unknown gdpr tool: " + tool);
        }
    }

    private static JSONArray getJsonArray(String key) {
        String json = config().getString(key);
        // An absent key also reads as an empty string, so both cases give an empty array and
        // callers can loop without a null check.
        if (TextUtils.isEmpty(json)) {
            return new JSONArray();
        }
        try {
            return new JSONArray(json);
        } catch (JSONException e) {
            // The key and the raw value are logged, and the empty array then turns the setting
            // off, just as an absent key would.
            AdLogger.logError("Remote config " + key + " is not a JSON array: " + json);
            return new JSONArray();
        }
    }
}
