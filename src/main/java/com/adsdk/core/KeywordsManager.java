/*
 * Keeps per-user targeting state for the MAX path, namely attribution channel and campaign, a
 * daily level and a deep-user flag, persists it as one JSON string in SharedPreferences, and turns
 * it into AppLovin targeting keywords. initialize loads the saved state once; updateKeywords then
 * refreshes attribution from remote config or Adjust, resets the daily level when the UTC day
 * changes, and builds the keyword list, adding each keyword kind only when its bit is set in the
 * remote allowed-type mask. Setters save only on a real change. It also writes Adjust id and
 * lifetime ad value as Firebase Analytics user properties.
 */
package com.adsdk.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.util.OxRemoteConfigHelper;
import com.applovin.sdk.AppLovinSdk;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KeywordsManager {
    /**
     * Bit flags tested against the remote allowed-type mask; with mask 7 (1|2|4) channel, campaign
     * and user group keywords are added, and the depth, LTV and new-user ones are not.
     */
    public static final int KEYWORD_TYPE_CHANNEL = 1;
    public static final int KEYWORD_TYPE_CAMPAIGN = 2;
    public static final int KEYWORD_TYPE_GROUP = 4;
    public static final int KEYWORD_TYPE_DEPTH_USER = 8;
    public static final int KEYWORD_TYPE_IS_NEW_USER = 32;
    public static final int KEYWORD_TYPE_LTV = 16;

    private static final String JSON_KEY_CHANNEL = "channel";
    private static final String JSON_KEY_CAMPAIGN = "campaign";
    private static final String JSON_KEY_DAILY_LEVEL = "daily_level";
    private static final String JSON_KEY_DEEP_USER = "deep_user";
    private static final String KEY_SP_TABLE_NAME = "PrilaRen_keywords_and_user_properties";
    private static final String KEY_SP_PROPERTY_KEY_KEYWORDS_JSON = "keywords_json";
    private static final String KEY_SP_LAST_LOAD_TIMESTAMP = "last_load_timestamp";
    /**
     * Set after the first load, so later initialize calls keep the in-memory values instead of
     * reloading them.
     */
    public boolean initialized;
    public String channel = null;
    public String campaign = null;
    public boolean deepUser = false;
    public int dailyLevel = 0;

    public static volatile KeywordsManager instance;

    public static KeywordsManager getInstance() {
        if (instance == null) {
            synchronized (KeywordsManager.class) {
                if (instance == null) {
                    instance = new KeywordsManager();
                }
            }
        }
        return instance;
    }

    /**
     * Until this runs the fields hold defaults rather than saved values.
     */
    public void initialize(Context context) {
        if (initialized) {
            return;
        }

        SharedPreferences sp = context.getSharedPreferences(KEY_SP_TABLE_NAME, Context.MODE_PRIVATE);
        loadKeywords(sp);
        initialized = true;
    }

    public void updateKeywords() {
        Context context = OxAdSdkManager.getInstance().getContext();
        if (context == null) {
            return;
        }

        int platform = OxAdSdkManager.getInstance().getMediationPlatform(context);
        // Platform 0 is the one AdLogger labels MAX; on any other platform no keyword work is
        // done.
        if (platform != 0) {
            return;
        }

        // Attribution is refreshed first so the keywords use it, and the day-change result is
        // handed to applyKeywords to choose the user group.
        refreshAttribution();
        boolean isDailyLevelChanged = resetDailyLevelIfNeeded(context);
        applyKeywords(context, isDailyLevelChanged);
    }

    public String getSanitizedCampaign() {
        return sanitize(campaign);
    }

    public String getSanitizedChannel() {
        return sanitize(channel);
    }

    public final boolean isNewUser() {
        // A negative day count counts as not new; otherwise counts up to and including the remote
        // limit are new, so limit 3 makes day 3 new and day 4 not.
        int count = AdCallbackHelper.getDayCountSinceInstall();
        if (count < 0) {
            return false;
        } else {
            return count <= OxRemoteConfigHelper.getDaysOfNewUser();
        }
    }

    public final void saveKeywords() {
        Context context = OxAdSdkManager.getInstance().getContext();
        if (context == null) {
            return;
        }

        try {
            JSONObject json = new JSONObject();
            // org.json drops a key whose value is null, so a null channel or campaign is left out
            // of the JSON and loadKeywords then keeps that field's current value.
            json.put(JSON_KEY_CHANNEL, channel);
            json.put(JSON_KEY_CAMPAIGN, campaign);
            json.put(JSON_KEY_DAILY_LEVEL, dailyLevel);
            json.put(JSON_KEY_DEEP_USER, deepUser);

            String keywordsJsonString = json.toString();

            SharedPreferences sp = context.getSharedPreferences(KEY_SP_TABLE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // apply() writes asynchronously; the fields are already updated, so readers in this
            // process see the new values at once.
            editor.putString(KEY_SP_PROPERTY_KEY_KEYWORDS_JSON, keywordsJsonString).apply();

            AdLogger.logDebug("Applovin Keywords Changing:" + keywordsJsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void refreshAttribution() {
        String gaCampaign = OxRemoteConfigHelper.getUacCampaign();
        String channelString, campaignString;
        // Remote config wins unless it is empty or the placeholder default_campaign; then Adjust
        // attribution supplies network as channel and campaign as campaign, or nulls when there is
        // none.
        if (TextUtils.isEmpty(gaCampaign) || TextUtils.equals(gaCampaign, "default_campaign")) {
            if (Adjust.getDefaultInstance().getAttribution() != null) {
                channelString = Adjust.getDefaultInstance().getAttribution().network;
                campaignString = Adjust.getDefaultInstance().getAttribution().campaign;
            } else {
                channelString = null;
                campaignString = null;
            }
        } else {
            channelString = "google";
            campaignString = gaCampaign;
        }

        // Both values are normalized before comparing, so absent attribution compares as unknown
        // and, once stored, causes no further saves.
        if (TextUtils.equals(valueOrUnknown(channelString), channel) &&
                TextUtils.equals(valueOrUnknown(campaignString), campaign)) {
            return;
        }

        channel = valueOrUnknown(channelString);
        campaign = valueOrUnknown(campaignString);
        saveKeywords();
    }

    public final void loadKeywords(SharedPreferences sp) {
        String keywordsJson = sp.getString(KEY_SP_PROPERTY_KEY_KEYWORDS_JSON, null);
        // With no saved JSON every field keeps its default.
        if (TextUtils.isEmpty(keywordsJson)) {
            return;
        }

        AdLogger.logDebug("Applovin Keywords Initialize:" + keywordsJson);
        // Keys missing from the JSON leave their fields as they are; a parse failure keeps
        // whatever was assigned before it.
        try {
            JSONObject json = new JSONObject(keywordsJson);
            if (json.has(JSON_KEY_CHANNEL)) {
                channel = json.getString(JSON_KEY_CHANNEL);
            }

            if (json.has(JSON_KEY_CAMPAIGN)) {
                campaign = json.getString(JSON_KEY_CAMPAIGN);
            }

            if (json.has(JSON_KEY_DAILY_LEVEL)) {
                dailyLevel = json.getInt(JSON_KEY_DAILY_LEVEL);
            }

            if (json.has(JSON_KEY_DEEP_USER)) {
                deepUser = json.getBoolean(JSON_KEY_DEEP_USER);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final boolean resetDailyLevelIfNeeded(Context context) {

        SharedPreferences sp = context.getSharedPreferences(KEY_SP_TABLE_NAME, Context.MODE_PRIVATE);

        long lastDayTimestamp = sp.getLong(KEY_SP_LAST_LOAD_TIMESTAMP, 0);
        // Whole UTC days since the Unix epoch, e.g. 1,700,000,000,000 ms gives 19675; the very
        // first call finds the stored default 0 and so resets.
        long currentDayTimestamp = System.currentTimeMillis() / 1000 / 60 / 60 / 24;
        if (lastDayTimestamp == currentDayTimestamp) {
            return false;
        }

        // The method reports true on every day change, even when the level was already 0, in which
        // case setDailyLevel skips the save.
        setDailyLevel(0);
        sp.edit().putLong(KEY_SP_LAST_LOAD_TIMESTAMP, currentDayTimestamp).apply();

        return true;
    }

    public void setDailyLevel(int dailyLevel) {
        // Equal values skip saveKeywords and so avoid a preferences write.
        if (dailyLevel == this.dailyLevel) {
            return;
        }

        this.dailyLevel = dailyLevel;
        saveKeywords();
    }

    public final String valueOrUnknown(String value) {
        // Null and empty both become unknown.
        return TextUtils.isEmpty(value) ? "unknown" : value;
    }


    /**
     * 仅保留 a-z,A-Z,0-9 这些字符 - 其他字符直接下划线替换
     */
    public final String sanitize(String in) {
        if (TextUtils.isEmpty(in)) {
            return in;
        }

        // Output keeps the input length, one character for one, e.g. "spring-sale 2" becomes
        // "spring_sale_2"; null or empty input is returned as given.
        char[] result = new char[in.length()];
        for (int i = 0; i < in.length(); i++) {
            char c = in.charAt(i);
            if (c >= 'a' && c <= 'z') {
                result[i] = c;
            } else if (c >= 'A' && c <= 'Z') {
                result[i] = c;
            } else if (c >= '0' && c <= '9') {
                result[i] = c;
            } else {
                result[i] = '_';
            }
        }

        return new String(result);
    }

    public void setDeepUser(boolean deepUser) {
        if (this.deepUser == deepUser) {
            return;
        }

        this.deepUser = deepUser;
        saveKeywords();
    }

    public final void applyKeywords(Context context, boolean dailyLevelChanged) {
        // Keywords from remote config come first and the computed ones are appended to that same
        // list.
        List<String> keywordList = OxRemoteConfigHelper.getKeywords();

        if (!TextUtils.isEmpty(channel) && isKeywordTypeAllowed(KEYWORD_TYPE_CHANNEL)) {
            keywordList.add("channel:" + getSanitizedChannel());
        }

        if (!TextUtils.isEmpty(campaign) && isKeywordTypeAllowed(KEYWORD_TYPE_CAMPAIGN)) {
            keywordList.add("campaign:" + getSanitizedCampaign());
        }

        if (isKeywordTypeAllowed(KEYWORD_TYPE_GROUP)) {
            String group;
            // Level 0 gives Low, except on the call that just crossed into a new day, which gives
            // Medium; 1 is Medium, 2 High, any other value unknown.
            switch (dailyLevel) {
                case 0:
                    if (dailyLevelChanged) {
                        group = "Medium";
                    } else {
                        group = "Low";
                    }
                    break;
                case 1:
                    group = "Medium";
                    break;
                case 2:
                    group = "High";
                    break;
                default:
                    group = "unknown";
                    break;
            }
            keywordList.add("UserGroup:" + group);
        }

        if (deepUser && isKeywordTypeAllowed(KEYWORD_TYPE_DEPTH_USER)) {
            keywordList.add("DepthUser:true");
        }

        if (isKeywordTypeAllowed(KEYWORD_TYPE_IS_NEW_USER) && isNewUser()) {
            keywordList.add("is_new_user:true");
        }

        if (isKeywordTypeAllowed(KEYWORD_TYPE_LTV)) {
            double ltvValue = LtvTracker.getLtv();
            double ltvMedium = OxRemoteConfigHelper.getAdLtvMedium();
            double ltvHigh = OxRemoteConfigHelper.getAdLtvHigh();
            // Misordered thresholds add no LTV keyword at all; otherwise, with medium 1.0 and high
            // 5.0, an LTV of 0.4 is Low, 2.3 Medium and 5.0 High, and getLtv's -1 for no context
            // falls in Low.
            if (ltvMedium >= ltvHigh) {
                AdLogger.logError("High ltv should be bigger than medium ltv");
            } else {
                String ltvKeyword;
                if (ltvValue < ltvMedium) {
                    ltvKeyword = "LTV:LTV_Low";
                } else if (ltvValue < ltvHigh) {
                    ltvKeyword = "LTV:LTV_Medium";
                } else {
                    ltvKeyword = "LTV:LTV_High";
                }
                keywordList.add(ltvKeyword);
            }
        }

        AppLovinSdk.getInstance(context).getTargetingData().setKeywords(keywordList);
        AdLogger.logDebug("ApplovinKeywords:" + keywordList);
    }

    public final boolean isKeywordTypeAllowed(int type) {
        int allowedTypes = OxRemoteConfigHelper.getAllowedKeywordType();
        // Every bit of type must be set, e.g. mask 12 allows type 4 and type 8 but not type 1.
        return (allowedTypes & type) == type;
    }

    public void reportAdjustAttribution() {
        AdjustAttribution attribution = Adjust.getDefaultInstance().getAttribution();
        // Nothing is reported without attribution or context, and setAdjustIdProperty also skips
        // an empty adid.
        if (attribution == null) {
            return;
        }

        Context context = OxAdSdkManager.getInstance().getContext();
        if (context == null) {
            return;
        }

        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        setAdjustIdProperty(attribution.adid, analytics);
    }

    public final void setAdjustIdProperty(String adid, FirebaseAnalytics analytics) {
        if (TextUtils.isEmpty(adid)) {
            return;
        }

        String analyticsLog = "adjust_id," + adid;
        analytics.setUserProperty("adjust_id", adid);
        AdLogger.logDebug("Setting Analytics User Property:" + analyticsLog);
    }

    public void setLtvUserProperty(Context context, String ltvValue) {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);

        String userPropertyKey = "lt_ad_value";
        // LtvTracker calls this with the value already formatted by formatLtv, only when that text
        // changes.
        analytics.setUserProperty(userPropertyKey, ltvValue);

        String analyticsLog = userPropertyKey + "," + ltvValue;
        AdLogger.logDebug("Setting Analytics User Property:" + analyticsLog);
    }
}
