/*
 * Builds parameter bundles for ad lifecycle events and routes them to the analytics logger, a
 * persisted counter and the registered ad callback. Each logAd* method starts from createAdBundle,
 * adds its optional fields, then calls logLeveledEvent, which lets LTV events through
 * unconditionally and gates the rest on the remote event level. Events that pass reach logEvent,
 * which drops them if remote config bans their ad format, and otherwise logs them, bumps a counter
 * for top-percentile LTV events and forwards them to the callback. Device helpers derive the app
 * version, a network type code and a connectivity flag from the context held by the SDK manager.
 */
package com.adsdk.core;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.util.OxRemoteConfigHelper;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EventTracker {

    /**
     * Order matters: the ban check runs before anything is recorded, so a banned event reaches
     * neither the analytics logger, the frequency counter nor the callback. A null bundle is never
     * banned.
     */
    public static void logEvent(String eventName, Bundle param) {

        // Check for banned events first
        if (isEventBanned(param)) {

            return; // Stop immediately if the event is banned.
        }

        // Analytics comes first, then the counter, which ignores every name outside the six
        // top-percentile LTV events, then the callback, which is skipped when none is registered.
        AnalyticsEventLogger.logEvent(eventName, param);

        // Increment the frequency for specific LTV events.
        incrementEventFrequency(eventName);

        AdCallbackHelper.trackEvent(eventName, param);

    }

    /**
     * A single, unified method to log all SDK events based on the remote config level.
     */
    public static void logLeveledEvent(String eventName, Bundle params) {
        // Events in the always-on list are logged regardless of the general level.
        if (EventLists.isLtvEvent(eventName)) {
            // LTV events skip the level check entirely but still pass through the ban check in
            // logEvent; for example Ad_Memory_Limited is in the LTV list, so it is logged even at
            // level 0.
            logEvent(eventName, params);
            return;
        }

        // Level 0 stops every other event here. A negative level gets past this check but then
        // matches no branch below, so nothing is logged in that case either.
        int level = OxRemoteConfigHelper.getEventLevel();
        if (level == 0) {
            // Level 0: Disable all SDK events, except the always-on ones (handled above).
            return;
        }

        // Level 1, 2, or 3: Use the map for dynamic lookup.
        boolean shouldLog = false;
        // Each branch needs both a high enough level and membership in that level's list. Example:
        // at level 1, consent_gdpr_yes is not in the level-1 list and fails the level >= 2 test,
        // so it is dropped; at level 2 it matches the second branch. Levels above 3 behave like 3,
        // and the level-3 list is empty, so its branch never matches.
        if (level >= 1 && EventLists.eventsByLevel.get(1) != null && EventLists.eventsByLevel.get(1).contains(eventName)) {
            shouldLog = true;
        } else if (level >= 2 && EventLists.eventsByLevel.get(2) != null && EventLists.eventsByLevel.get(2).contains(eventName)) {
            shouldLog = true;
        } else if (level >= 3 && EventLists.eventsByLevel.get(3) != null && EventLists.eventsByLevel.get(3).contains(eventName)) {
            shouldLog = true;
        }

        if (shouldLog) {
            logEvent(eventName, params);
        }
    }

    public static void logAdRequest(String adFormat, String adUnitId, String placement) {
        // Channel and Campaign come from KeywordsManager's sanitized values and are added only
        // when non-null, so the key is absent rather than holding null.
        Bundle bundle = createAdBundle(adFormat, adUnitId, placement);

        String channel = KeywordsManager.getInstance().getSanitizedChannel();
        if (channel != null) {
            bundle.putString("Channel", channel);
        }
        String campaign = KeywordsManager.getInstance().getSanitizedCampaign();
        if (campaign != null) {
            bundle.putString("Campaign", campaign);
        }
        logLeveledEvent("Ad_Request", bundle);
    }

    public static String getAppVersion(Context context) {
        // Returns the versionName of the host app's own package, or null when the package lookup
        // throws; callers then store that null as the Version value.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getVpnScore(Context context) {
        // The 10 is added on top of the 0–6 network type in getNetworkTypeCode, so the tens place
        // carries the VPN flag and the units place carries the link type.
        return isVpnActive(context) ? 10 : 0;
    }

    public static boolean isVpnActive(Context context) {
        // On API 23+ the active network's capabilities decide directly; if they are null, for
        // example when there is no active network, the method falls through to the interface scan.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // 优先使用现代 API (API 23+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network activeNetwork = connectivityManager.getActiveNetwork();
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
            if (capabilities != null) {
                return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
            }
        }

        // 兼容旧版本或无法获取网络能力时的方法
        List<String> activeInterfaces = new ArrayList<>();
        try {
            // Fallback: collect the names of all interfaces that are up. An exception while
            // listing them is ignored and leaves whatever was gathered so far, so the result is
            // false unless tun0 had already been seen.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (networkInterface.isUp()) {
                    activeInterfaces.add(networkInterface.getName());
                }
            }
        } catch (Exception ex) {
        }

        // 检查名为 tun0 的虚拟接口（常见于 VPN）
        return activeInterfaces.contains("tun0");
    }

    public static boolean isWifiConnected(Context context) {
        // True only when an active network exists, is connected and reports the Wi-Fi type; an
        // active cellular network gives false.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected() && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Checks if an event should be blocked based on its ad format.
     */
    public static boolean isEventBanned(Bundle params) {
        // Null bundles are not banned, so events without parameters always go through.
        if (params == null) {
            return false;
        }

        // Three key spellings are tried in this order and the first non-empty value is used.
        // Matching below ignores case, so Banner and BANNER both hit the banner check.
        String adFormat = params.getString("AdFormat");
        if (TextUtils.isEmpty(adFormat)) {
            adFormat = params.getString("ad_format");
        }
        if (TextUtils.isEmpty(adFormat)) {
            adFormat = params.getString("adformat");
        }

        if (TextUtils.isEmpty(adFormat)) {
            // If there is no ad format, we cannot make a decision, so we do not ban it.
            return false;
        }

        // Check against the banned list for each format type.
        if ("banner".equalsIgnoreCase(adFormat)) {
            // Each of the four known formats maps to its own code passed to the remote config
            // check; any other format falls through to false.
            return OxRemoteConfigHelper.isEventsBanned(1);
        } else if ("mrec".equalsIgnoreCase(adFormat)) {
            return OxRemoteConfigHelper.isEventsBanned(2);
        } else if ("interstitial".equalsIgnoreCase(adFormat)) {
            return OxRemoteConfigHelper.isEventsBanned(4);
        } else if ("rewarded".equalsIgnoreCase(adFormat)) {
            return OxRemoteConfigHelper.isEventsBanned(8);
        }

        // Other ad formats are never banned.
        return false;
    }

    public static int getNetworkTypeCode(Context context) {
        // Example: Wi-Fi (5) over a VPN (10) gives 15; offline with no VPN gives 0.
        int networkType = getNetworkType(context);
        int vpn = getVpnScore(context);

        return vpn + networkType;
    }

    public static void sendWithSdkInfo(String eventName, Bundle bundle) {
        // Unlike logEvent, this path skips the ban check, the level gate, the frequency counter
        // and the callback, and sends straight to the analytics logger.
        if (bundle == null) {
            bundle = new Bundle();
        }
        // Without a context only the caller's own keys are sent; with one, the app version,
        // network details, SDK readiness and the mediation platform are added.
        Context context = OxAdSdkManager.getInstance().getContext();
        if (context != null) {
            bundle.putString("Version", getAppVersion(context));
            int networkTypeCode = getNetworkTypeCode(context);
            int networkState = isNetworkConnected(context);
            bundle.putInt("NetworkType", networkTypeCode);
            bundle.putInt("NetworkState", networkState);
            bundle.putBoolean("IsSdkReady", OxAdSdkManager.getInstance().isSdkInitialed());
            bundle.putInt("Mediation", OxAdSdkManager.getInstance().getMediationPlatform(context));
        }
        AnalyticsEventLogger.logEvent(eventName, bundle);
    }


    // Builds the bundle shared by all ad events.
    public static Bundle createAdBundle(String adFormat, String adUnitId, String placement) {

        // AdFormat is always written here and is the first key isEventBanned looks at; Placement
        // is optional.
        Bundle bundle = new Bundle();
        bundle.putString("AdFormat", adFormat);
        bundle.putString("AdUnitId", adUnitId);
        if (placement != null) {
            bundle.putString("Placement", placement);
        }

        // When the SDK manager has no context, the bundle carries only the format, unit and
        // placement keys, with no Version or network fields.
        Context context = OxAdSdkManager.getInstance().getContext();

        if (context != null) {
            bundle.putString("Version", getAppVersion(context));
            int networkTypeCode = getNetworkTypeCode(context);
            int networkState = isNetworkConnected(context);
            bundle.putInt("NetworkType", networkTypeCode);
            bundle.putInt("NetworkState", networkState);
        }

        return bundle;
    }

    public static String truncateError(String errorMessage) {
        // Keeps the first 99 characters, so a 150-character message becomes 99 characters; null
        // and shorter strings are returned unchanged.
        if (errorMessage != null && errorMessage.length() > 99) {
            return errorMessage.substring(0, 99);
        }
        return errorMessage;
    }

    public static void logMemoryLimited(String adFormat, String adUnitId, String placement) {

        Bundle bundle = createAdBundle(adFormat, adUnitId, placement);

        // Get both memory values
        long appAvailableMemory = SystemInfoUtils.getAppAvailableMemory();
        // Reports the tighter of the two limits. Example: app 200 and device 150 gives FreeMemory
        // 150 with device_memory_limit; equal values are labelled app_memory_limit.
        long deviceAvailableMemory = SystemInfoUtils.getDeviceAvailableMemory();

        // Determine the smaller one
        long smallerMemory = Math.min(appAvailableMemory, deviceAvailableMemory);

        // Determine which memory is lower and set a description
        String memoryLimitType;
        if (deviceAvailableMemory < appAvailableMemory) {
            memoryLimitType = "device_memory_limit";
        } else {
            // This is the case for appAvailableMemory being smaller or if they are equal.
            memoryLimitType = "app_memory_limit";
        }


        bundle.putLong("FreeMemory", smallerMemory);
        bundle.putString("MemoryLimitType", memoryLimitType);
        // Ad_Memory_Limited is in the LTV list, so this bypasses the event level and is stopped
        // only by a banned ad format; the error log line is written in every case.
        logLeveledEvent("Ad_Memory_Limited", bundle);
        AdLogger.logError("Memory limit reached!"
                + "\nadFormat:" + adFormat
                + "\nadUnitId:" + adUnitId
                + "\nplacement:" + placement
                + "\nfreeMemory" + smallerMemory);

    }


    public static void logAdLoaded(String adFormat, String adUnitId, String placement, long loadedDuration, String size, String networkName, String waterfallName, int networkResponses, long latencyMillis, String creativeId, double revenue) {
        Bundle bundle = createAdBundle(adFormat, adUnitId, placement);
        // Negative networkResponses and latencyMillis leave their keys out, and null strings are
        // skipped the same way; LoadedDuration and Revenue are always written.
        bundle.putLong("LoadedDuration", loadedDuration);
        if (size != null) bundle.putString("Size", size);
        if (networkName != null) bundle.putString("NetworkName", networkName);
        if (waterfallName != null) bundle.putString("WaterfallName", waterfallName);
        if (networkResponses >= 0) bundle.putInt("NetworkResponses", networkResponses);
        if (latencyMillis >= 0) bundle.putLong("LatencyMillis", latencyMillis);
        if (creativeId != null) bundle.putString("CreativeId", creativeId);

        bundle.putDouble("Revenue", revenue);
        logLeveledEvent("Ad_Loaded", bundle);
    }

    public static void logAdGottenCredit(String adFormat, String adUnitId, String placement, String size, String networkName, String waterfallName, int networkResponses, String creativeId, double revenue) {
        Bundle bundle = createAdBundle(adFormat, adUnitId, placement);
        if (size != null) bundle.putString("Size", size);
        if (networkName != null) bundle.putString("NetworkName", networkName);
        if (waterfallName != null) bundle.putString("WaterfallName", waterfallName);
        if (networkResponses >= 0) bundle.putInt("NetworkResponses", networkResponses);
        if (creativeId != null) bundle.putString("CreativeId", creativeId);

        bundle.putDouble("Revenue", revenue);
        logLeveledEvent("Ad_GottenCredit", bundle);
    }

    // Returns 0 when offline, 5 for Wi-Fi, 1-4 for 2G to 5G cellular, 6 when unknown.
    public static int getNetworkType(Context context) {
        // Offline takes precedence over every other state, then Wi-Fi; the cellular type is read
        // only when both of those checks fail.
        if (isNetworkConnected(context) == 0) {
            return 0;
        }
        if (isWifiConnected(context)) {
            return 5;
        }
        // Reading the cellular network type needs READ_PHONE_STATE, so without it the method
        // returns the unknown code 6 instead of calling TelephonyManager.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return 6;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int cellularNetworkType = telephonyManager.getNetworkType();

        // NR gives 4 and LTE gives 3, older types collapse to 1 or 2 as grouped below, and any
        // type not listed, including unknown, maps to 6.
        switch (cellularNetworkType) {
            case TelephonyManager.NETWORK_TYPE_NR:
                return 4;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 3;
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 1;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return 2;
            default:
                return 6;
        }
    }

    /**
     * Only the network name and creative id are added beyond the common bundle, and each is
     * skipped when null.
     */
    public static void logAdShowing(String adFormat, String adUnitId, String placement, String networkName, String creativeId) {
        Bundle bundle = createAdBundle(adFormat, adUnitId, placement);

        if (networkName != null) {
            bundle.putString("NetworkName", networkName);
        }
        if (creativeId != null) {
            bundle.putString("CreativeId", creativeId);
        }

        logLeveledEvent("Ad_Showing", bundle);

    }

    public static void logAdImpression(String adFormat, String adUnitId, String placement, String size, String networkName, String waterfallName, int networkResponses, long latencyMillis, String creativeId, double revenue) {
        Bundle bundle = createAdBundle(adFormat, adUnitId, placement);
        if (size != null) bundle.putString("Size", size);
        if (networkName != null) bundle.putString("NetworkName", networkName);
        if (waterfallName != null) bundle.putString("WaterfallName", waterfallName);
        if (networkResponses >= 0) bundle.putInt("NetworkResponses", networkResponses);
        if (latencyMillis >= 0) bundle.putLong("LatencyMillis", latencyMillis);
        if (creativeId != null) bundle.putString("CreativeId", creativeId);

        bundle.putDouble("Revenue", revenue);
        logLeveledEvent("Ad_Impression", bundle);
    }

    public static void logAdShowFailed(String adFormat, String adUnitId, String placement, String size, String networkName, String waterfallName, int networkResponses, String creativeId, String error, long failedDuration) {
        Bundle bundle = createAdBundle(adFormat, adUnitId, placement);
        if (size != null) bundle.putString("Size", size);
        if (networkName != null) bundle.putString("NetworkName", networkName);
        if (waterfallName != null) bundle.putString("WaterfallName", waterfallName);
        if (networkResponses >= 0) bundle.putInt("NetworkResponses", networkResponses);
        if (creativeId != null) bundle.putString("CreativeId", creativeId);
        // Error text is cut to 99 characters by truncateError before storing; FailedDuration is
        // written afterwards even when it is zero.
        if (error != null) bundle.putString("Error", truncateError(error));

        bundle.putLong("FailedDuration", failedDuration);
        logLeveledEvent("Ad_Show_Failed", bundle);
    }

    public static void logAdFailed(String adFormat, String adUnitId, String placement, String error, long failedDuration) {
        Bundle bundle = createAdBundle(adFormat, adUnitId, placement);

        if (error != null) {
            bundle.putString("Error", truncateError(error));
        }

        bundle.putLong("FailedDuration", failedDuration);
        logLeveledEvent("Ad_Failed", bundle);
    }

    public static void logAdShow(String adFormat, String adUnitId, String placement, String limitation) {
        Bundle bundle = createAdBundle(adFormat, adUnitId, placement);

        // Limitation is added only when non-null; Ad_Show otherwise carries just the common
        // bundle.
        if (limitation != null) {
            bundle.putString("Limitation", limitation);
        }

        logLeveledEvent("Ad_Show", bundle);
    }

    public static void logAdClick(String adFormat, String adUnitId, String placement, String size, String networkName, String waterfallName, int networkResponses, String creativeId, double revenue) {

        Bundle bundle = createAdBundle(adFormat, adUnitId, placement);
        if (size != null) bundle.putString("Size", size);
        if (networkName != null) bundle.putString("NetworkName", networkName);
        if (waterfallName != null) bundle.putString("WaterfallName", waterfallName);
        if (networkResponses >= 0) bundle.putInt("NetworkResponses", networkResponses);
        if (creativeId != null) bundle.putString("CreativeId", creativeId);

        bundle.putDouble("Revenue", revenue);

        logLeveledEvent("Ad_Click", bundle);

    }

    public static void logAdClose(String adFormat, String adUnitId, String placement, String size, String networkName, String waterfallName, int networkResponses, long latencyMillis, String creativeId, double revenue, long showingDuration) {
        Bundle bundle = createAdBundle(adFormat, adUnitId, placement);
        if (size != null) bundle.putString("Size", size);
        if (networkName != null) bundle.putString("NetworkName", networkName);
        if (waterfallName != null) bundle.putString("WaterfallName", waterfallName);
        if (networkResponses >= 0) bundle.putInt("NetworkResponses", networkResponses);
        if (latencyMillis >= 0) bundle.putLong("LatencyMillis", latencyMillis);
        if (creativeId != null) bundle.putString("CreativeId", creativeId);

        bundle.putDouble("Revenue", revenue);
        // showingDuration arrives as a long but is stored with putDouble, so readers of the bundle
        // must fetch ShowingDuration as a double.
        bundle.putDouble("ShowingDuration", showingDuration);
        logLeveledEvent("Ad_Close", bundle);
    }

    public static int isNetworkConnected(Context context) {
        // Returns 1 when an active network is connected and 0 otherwise, including when there is
        // no active network; this int is stored as NetworkState and tested against 0 in
        // getNetworkType.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.isConnected()) ? 1 : 0;
    }

    /**
     * Increments the stored count for a top-percentile LTV event.
     *
     * @param eventName The name of the event that just occurred.
     */
    public static void incrementEventFrequency(String eventName) {
        // Only track frequency for the specific top-percentile LTV events.
        if (!EventLists.ltvTopEvents.contains(eventName)) {
            return;
        }

        // Without a context nothing is persisted, and the event goes uncounted.
        Context context = OxAdSdkManager.getInstance().getContext();
        if (context == null) {
            return;
        }

        // Counts live in a private preferences file shared with getEventFrequency, keyed by
        // frequency_of plus the event name, so both methods must use the same file name and
        // prefix.
        SharedPreferences prefs = context.getSharedPreferences("PrilaRen_events_frequency", Context.MODE_PRIVATE);


        // Use the unique eventName as the key to store its frequency.
        String key = "frequency_of" + eventName;

        int currentCount = prefs.getInt(key, 0);
        // At Integer.MAX_VALUE the count restarts, so the stored value becomes 1 instead of
        // overflowing to a negative number.
        if (currentCount == Integer.MAX_VALUE) {
            currentCount = 0;
        }

        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read right after sees the new count.
        prefs.edit().putInt(key, currentCount + 1).apply();


    }

    /**
     * Retrieves the stored frequency for a given LTV event type.
     *
     * @param ltvEventType The integer representing the LTV event type (1 to 6).
     * @return The count of that event, or -1 if the event type is not counted or no context is available.
     */
    public static int getEventFrequency(int ltvEventType) {
        // Types outside 1–6 give a null name, which TextUtils.isEmpty treats as empty, so the
        // method logs an error and returns -1; for example, type 7 returns -1.
        String eventName = EventLists.getLtvEventName(ltvEventType);

        // Check if the generated event name is valid and counted.
        if (TextUtils.isEmpty(eventName) || !EventLists.ltvTopEvents.contains(eventName)) {
            AdLogger.logError("Frequency of event " + eventName + " is not counted.");
            return -1; // Return -1 for non-tracked events.
        }

        Context context = OxAdSdkManager.getInstance().getContext();
        if (context == null) {
            AdLogger.logError("Failed to get context.");
            return -1;
        }

        SharedPreferences prefs = context.getSharedPreferences("PrilaRen_events_frequency", Context.MODE_PRIVATE);
        String key = "frequency_of" + eventName;
        // An event that was never counted returns 0, which is distinct from the -1 error value.
        return prefs.getInt(key, 0);
    }
}
