/*
 * Reports the revenue of each AppLovin MAX or AdMob ad impression to analytics and to the TA
 * plugin bridge, then adds it to a per-day running total kept in micro-USD. updateIaaValue is the
 * shared step for both platforms. When the calendar day changes, it resets the daily total and the
 * stored tier state, then saves the new total. It then runs trackLtvTiers, which fires one-time
 * events as the daily total passes remote-configured thresholds. Last, it hands the single
 * impression value to accumulateRevenue, which keeps two float buffers in the default shared
 * preferences and flushes each as an event once its own threshold is reached.
 */
package com.adsdk.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.util.OxRemoteConfigHelper;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.AdValue;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 广告收入上报（Max / AdMob）
 */
public class AdRevenueTracker {
    /**
     * 上报 Max 收入
     */
    public static void trackMaxAdRevenue(MaxAd ad, String placement) {
        // The amount is turned into micro-USD so that updateIaaValue gets the same units as
        // AdMob's getValueMicros; for example 0.0025 becomes 2500.0.
        double usdMicroRevenue = ad.getRevenue() * 1_000_000;
        // The country code comes from the AppLovin SDK configuration, so OxAdSdkManager must
        // already hold a context when this runs.
        String countryCode = AppLovinSdk.getInstance(OxAdSdkManager.getInstance().getContext()).getConfiguration().getCountryCode();


        String adUnitIdentifier = ad.getAdUnitId();
        String networkName = ad.getNetworkName();
        String networkPlacement = ad.getNetworkPlacement();
        String creativeIdentifier = ad.getCreativeId();
        String maxPlacement = ad.getPlacement();
        // The placement reported by MAX takes priority; the caller's placement is used only when
        // the MAX value is null or empty.
        String finalPlacement = TextUtils.isEmpty(maxPlacement) ? placement  : maxPlacement;
        MaxAdFormat adFormat = ad.getFormat();

        Bundle adValueParams = new Bundle();
        adValueParams.putString("adUnitIdentifier", adUnitIdentifier);
        adValueParams.putString("networkName", networkName);
        adValueParams.putString("networkPlacement", networkPlacement);
        adValueParams.putString("creativeIdentifier", creativeIdentifier);
        adValueParams.putString("placement", finalPlacement);


        // This converts back to USD, giving the same amount as ad.getRevenue() up to
        // floating-point rounding.
        double revenue = usdMicroRevenue / 1000000.0;

        // "value" and "revenue" carry the same amount: AdjustTracker.trackEvent reads "revenue"
        // for its ad-revenue report and "value" with "currency" for the event revenue.
        adValueParams.putDouble("value", revenue);

        adValueParams.putDouble("revenue", revenue);
        adValueParams.putString("adformat", adFormat.getLabel());
        adValueParams.putString("country", countryCode);
        //广告平台
        adValueParams.putString("ad_platform", "MAX");
        adValueParams.putString("currency", "USD");

        // This stays 0 until GameLevelStore.init has loaded the stored level.
        adValueParams.putInt("core_level", GameLevelStore.getInstance().getGameLevel());
        AdLogger.logDebugTagged("OxAdValue",adValueParams.toString());
        // Ad Value
        EventTracker.logLeveledEvent("Ad_Impression_Revenue", adValueParams);
        // The bridge drops the event unless TA logging is enabled and the plugin class was found.
        OxTaPluginBridge.getInstance().trackEvent("Ad_Impression_Revenue", adValueParams);
        // The micro amount is cut toward zero, so 2500.7 micros is counted as 2500.
        updateIaaValue(OxAdSdkManager.getInstance().getContext(), (long)(Double.valueOf((double)usdMicroRevenue).longValue()));
        LtvTracker.addLtv(ad.getRevenue());
    }
    /**
     * Fires each AdLTV_OneDay tier event at most once per day. Each tier's flag in the saved
     * LtvState is cleared and saved when it fires, and updateIaaValue clears that state on a new
     * day. The thresholds are in USD and are multiplied by 1e6 to compare with the micro total.
     * Index 0 is the Top10 threshold and index 5 is the Top60 one, so the config must hold at
     * least six values. A threshold of 0 turns that tier off.
     */
    public static void trackLtvTiers(Context context,  long valueMicros) {
        double[] values = OxRemoteConfigHelper.getTopValuesConfig();
        double ACTopX01Value = values[0];
        double ACTopX02Value = values[1];

        double ACTopX03Value = values[2];
        double ACTopX04Value = values[3];
        double ACTopX05Value = values[4];
        double ACTopX06Value = values[5];

        // A total of zero or below does nothing. The checks use strict greater-than, so a total
        // exactly equal to a threshold does not fire.
        if (valueMicros > 0) {
            // One state object is loaded, then changed and saved after each tier, so several tiers
            // can fire in one call. For example, with thresholds [0.5, 0.4, 0.3, 0.2, 0.1, 0.05]
            // and 250000 micros, Top60, Top50 and Top40 fire and the daily level ends at 1.
            LtvState state = getLtvState(context);
            Bundle adjustParams = new Bundle();
            double usdValue = valueMicros / 1000000d;
            adjustParams.putDouble("Ad_User_Revenue", usdValue);
            adjustParams.putDouble("value", usdValue);
            adjustParams.putDouble("revenue", usdValue);
            adjustParams.putString("currency", "USD");
            // The tiers run from the lowest (60%) to the highest (10%). The level is set to 1 for
            // the 60/50/40 tiers and to 2 for the 30/20/10 tiers, so the last tier matched decides
            // the level.
            if (ACTopX06Value != 0 && valueMicros > ACTopX06Value * 1000000 && state.isTop60Available()) {
                EventTracker.logLeveledEvent("AdLTV_OneDay_Top60Percent", adjustParams);
                state.setTop60Available(false);
                saveLtvState(context, state);
                KeywordsManager.getInstance().setDailyLevel(1);
            }

            if (ACTopX05Value != 0 && valueMicros > ACTopX05Value * 1000000 && state.isTop50Available()) {
                EventTracker.logLeveledEvent("AdLTV_OneDay_Top50Percent", adjustParams);
                state.setTop50Available(false);
                saveLtvState(context, state);
                KeywordsManager.getInstance().setDailyLevel(1);
            }

            if (ACTopX04Value != 0 && valueMicros > ACTopX04Value * 1000000 && state.isTop40Available()) {
                EventTracker.logLeveledEvent("AdLTV_OneDay_Top40Percent", adjustParams);
                state.setTop40Available(false);
                saveLtvState(context, state);
                KeywordsManager.getInstance().setDailyLevel(1);
            }

            if (ACTopX03Value != 0 && valueMicros > ACTopX03Value * 1000000 && state.isTop30Available()) {
                EventTracker.logLeveledEvent("AdLTV_OneDay_Top30Percent", adjustParams);
                state.setTop30Available(false);
                saveLtvState(context, state);
                KeywordsManager.getInstance().setDailyLevel(2);
            }

            if (ACTopX02Value != 0 && valueMicros > ACTopX02Value * 1000000 && state.isTop20Available()) {
                EventTracker.logLeveledEvent("AdLTV_OneDay_Top20Percent", adjustParams);
                state.setTop20Available(false);
                saveLtvState(context, state);
                KeywordsManager.getInstance().setDailyLevel(2);
            }

            if (ACTopX01Value != 0 && valueMicros > ACTopX01Value * 1000000 && state.isTop10Available()) {
                EventTracker.logLeveledEvent("AdLTV_OneDay_Top10Percent", adjustParams);
                state.setTop10Available(false);
                saveLtvState(context, state);
                KeywordsManager.getInstance().setDailyLevel(2);
            }
        }
    }

    /**
     * Adds one impression's micro-USD value to the daily total in "pref_iaa_value", then updates
     * the tiers and the revenue buffers. The context must not be null, because every preference
     * helper dereferences it.
     */
    public static void updateIaaValue(Context context,  long iaaValue) {
        long valueMicro = getLongPref(context, "pref_iaa_value", 0);
        AdLogger.logDebugTagged("OxAdValue"," currentDayIaaValue "+valueMicro + " iaaValue " +iaaValue);
        long currentDayIaaValue;
        // isFirstOrSameDay also rewrites the stored time on the first call and on a new day, so it
        // must be called exactly once per update.
        if (isFirstOrSameDay(context)) {
            currentDayIaaValue = valueMicro;
            // The total caps at Long.MAX_VALUE instead of overflowing into a negative value that
            // would skip every tier check.
            if ((Long.MAX_VALUE - currentDayIaaValue) < iaaValue) {
                currentDayIaaValue = Long.MAX_VALUE;
            } else {
                currentDayIaaValue += iaaValue;
            }
        } else {
            // reset LTVState
            AdRevenueTracker.saveLtvState(context,null);
            // A new day's total starts from this impression alone and drops the previous day's
            // sum.
            currentDayIaaValue = iaaValue;
        }
        AdLogger.logDebugTagged("OxAdValue"," targetIaaValue "+currentDayIaaValue/1000000d);
        putLongPref(context, "pref_iaa_value", currentDayIaaValue);
        // The tiers are checked against the daily total, while the revenue buffers below get only
        // this impression's value.
        trackLtvTiers(context, currentDayIaaValue);
        accumulateRevenue(context, iaaValue);
    }

    /**
     * Does the AdMob version of the MAX report. The values come from AdValue micros, which are
     * passed to updateIaaValue unchanged. The bundle has no country, network placement or creative
     * keys.
     */
    public static void trackAdMobRevenue(String adUnitId,String adFormat,String adNetworkName,AdValue adValue,String placement) {
        Bundle bundle = new Bundle();
        double revenue = adValue.getValueMicros() / 1000000.0;
        bundle.putDouble("value", revenue);
        bundle.putDouble("revenue", revenue);
        bundle.putString("placement", placement);
        bundle.putString("currency", "USD");
        // The precision type is stored as the text form of its int code.
        bundle.putString("precisionType", String.valueOf(adValue.getPrecisionType()));
        bundle.putString("networkName", adNetworkName);
        bundle.putString("adUnitIdentifier", adUnitId);
        bundle.putString("adformat", adFormat);
        bundle.putString("ad_platform", "AdMob");
        bundle.putInt("core_level", GameLevelStore.getInstance().getGameLevel());

        AdLogger.logDebugTagged("OxAdValue",bundle.toString());
        EventTracker.logLeveledEvent("Ad_Impression_Revenue", bundle);
        OxTaPluginBridge.getInstance().trackEvent("Ad_Impression_Revenue", bundle);
        Context context = OxAdSdkManager.getInstance().getContext();
        AdRevenueTracker.updateIaaValue(context, adValue.getValueMicros());
        LtvTracker.addLtv(revenue);
    }
    /**
     * Reads the tier flags saved as JSON. If the stored value is absent, parses to null or throws,
     * a new LtvState is returned.
     */
    public static LtvState getLtvState(Context context) {
        try {
            String state = getStringPref(context, "pref_iaa_ltv_value", "");
            LtvState reLtvState = new Gson().fromJson(state, LtvState.class);
            if (reLtvState == null) {
                return new LtvState();
            }
            return reLtvState;
        } catch (Exception e) {
            return new LtvState();
        }
    }
    /**
     * Returns true on the very first call, after storing the current time, and whenever the stored
     * time falls on the same local calendar day as now. On a different day it stores the current
     * time and returns false.
     */
    public static boolean isFirstOrSameDay(Context context) {
        long current = System.currentTimeMillis();
        long last = AdRevenueTracker.getLongPref(context, "pref_iaa_last_time", -1);
        if (last == -1) {
            AdRevenueTracker.putLongPref(context, "pref_iaa_last_time", current);
            return true;
        }
        try {
            // Both times are cut to midnight in the device's default time zone by formatting and
            // re-parsing them as yyyy-MM-dd; then year, month and day are compared.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date lastD = sdf.parse(sdf.format(new Date(last)));
            Calendar calendarLast = Calendar.getInstance();
            calendarLast.setTime(lastD);
            Date currentD = sdf.parse(sdf.format(new Date()));
            Calendar calendarCurrent = Calendar.getInstance();
            calendarCurrent.setTime(currentD);
            if (calendarCurrent.get(Calendar.YEAR) == calendarLast.get(Calendar.YEAR) &&
                    calendarCurrent.get(Calendar.MONTH) == calendarLast.get(Calendar.MONTH) &&
                    calendarCurrent.get(Calendar.DAY_OF_MONTH) == calendarLast.get(Calendar.DAY_OF_MONTH)) {
                return true;
            } else {
                // On the same day the stored time is left alone, so it keeps the first time
                // written that day.
                AdRevenueTracker.putLongPref(context, "pref_iaa_last_time", current);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed parse counts as a new day, so updateIaaValue resets the daily total.
            return false;
        }
    }

    /**
     * Passing null deletes the saved state instead of saving it.
     */
    public static void saveLtvState(Context context,  LtvState reLtvState) {
        if (reLtvState != null) {
            putStringPref(context, "pref_iaa_ltv_value", new Gson().toJson(reLtvState));
        } else {
            removePref(context, "pref_iaa_ltv_value");
        }
    }
    /**
     * All the typed preference helpers use the private "MavlADSDK_sp" file. This is a different
     * store from the default preferences used by the revenue buffers.
     */
    public static long getLongPref(Context context, String key, long defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences("MavlADSDK_sp", Context.MODE_PRIVATE);
        return preferences.getLong(key, defaultValue);
    }
    public static String getStringPref(Context context, String key, String defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences("MavlADSDK_sp", Context.MODE_PRIVATE);
        return preferences.getString(key, defaultValue);
    }
    /**
     * apply() writes to disk asynchronously, but the in-memory removal is visible to later reads
     * at once.
     */
    public static void removePref(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("MavlADSDK_sp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.apply();
    }

    /*
    * Max + Admob 广告收入累计
    * */
    public static void accumulateRevenue(Context context, long valueMicros) {
        double totalValue = valueMicros/1000000.0;

        // TROAs
        accumulateTroas(context, totalValue);

        accumulateFbRevenue(context, totalValue);
    }

    /**
     * Keeps sub-cent revenue as a float in "pref_TaichiTroasCache" and reports the whole buffered
     * sum once it reaches 0.01 USD, then resets the buffer to 0. For example, 0.004 is stored as
     * 0.004, adding 0.004 stores 0.008, and adding 0.003 reports 0.011 and stores 0.
     */
    public static void accumulateTroas(Context context, double totalValue) {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        float oldTroas = sp.getFloat("pref_TaichiTroasCache", 0f);
        // The sum is rounded to float precision, which keeps about seven significant digits.
        totalValue = (float) (oldTroas + totalValue);
        if (totalValue >= 0.01) {
            trackTotalAdsRevenue(totalValue);
            sp.edit().putFloat("pref_TaichiTroasCache", 0f).apply();
        } else {
            sp.edit().putFloat("pref_TaichiTroasCache", (float) totalValue).apply();
        }
    }

    /**
     * Sends the flushed sum as a USD event for EventTracker.
     */
    public static void trackTotalAdsRevenue(double value) {
        Bundle bundle = new Bundle();
        bundle.putDouble("value", value);
        bundle.putDouble("revenue", value);
        bundle.putString("currency", "USD");
        EventTracker.logLeveledEvent("Total_Ads_Revenue_001", bundle);
    }


    /**
     * Writes with apply(), so the value is readable at once but saved to disk asynchronously.
     */
    public static void putLongPref(Context context, String key, long value) {
        SharedPreferences preferences = context.getSharedPreferences("MavlADSDK_sp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void putStringPref(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences("MavlADSDK_sp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }


    /**
     *   累计收入，累计值达到远程配置的 FB 阈值时上报一次，然后清零；
     *   阈值不大于 0 时不处理
     */
    public static void accumulateFbRevenue(Context context, double totalValue) {
        double threshold = OxRemoteConfigHelper.getFBThreshold();
        if (threshold <= 0) {
            return;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        float oldTroas = sp.getFloat("pref_TaichiTroasFBCache", 0f);
        // The buffer is kept separate from the 0.01 USD one in "pref_TaichiTroasFBCache" and is
        // also held at float precision. For example, with a threshold of 0.05, sums of 0.03 and
        // then 0.03 report 0.06.
        totalValue = (float) (oldTroas + totalValue);
        if (totalValue >= threshold) {
            Bundle bundle = new Bundle();
            bundle.putDouble("value", totalValue);
            bundle.putDouble("revenue", totalValue);
            bundle.putString("currency", "USD");
            // AdjustTracker.trackEvent sends this only when an Adjust token is configured for
            // "total_ads_revenue_fb"; otherwise it logs a warning and drops the event.
            AdjustTracker.trackEvent("total_ads_revenue_fb", bundle);
            sp.edit().putFloat("pref_TaichiTroasFBCache", 0f).apply();
        } else {
            sp.edit().putFloat("pref_TaichiTroasFBCache", (float) totalValue).apply();
        }
    }
}
