/*
 * Reads manifest meta-data, network connectivity, the app label and memory figures. getMetaData is
 * the shared lookup used by getMetaString and by ApsAdManager.
 */
package com.adsdk.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.adsdk.android.ads.OxAdSdkManager;

/**
 * 获取系统的参数信息，如网络状态、内存等
 */

public class SystemInfoUtils {
    /**
     *  Application Meta 信息的 String 类型的值
     */
    public static String getMetaString(Context context, String key) {
        // A non-String value, such as a number, gives null; use getMetaData for those values.
        Object v = getMetaData(context, key);
        return v instanceof String ? (String) v : null;
    }

    public static Object getMetaData(Context context, String key) {
        if (context == null) {
            return null;
        }
        // The metaData cached in ApplicationInfo is tried first. When it is null, the lookup falls
        // back to PackageManager with GET_META_DATA, and an unknown package gives null.
        Bundle metaData = context.getApplicationInfo().metaData;
        if (metaData != null) {
            return metaData.get(key);
        } else {
            PackageManager packageManager = context.getPackageManager();
            try {
                ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                metaData = appInfo.metaData;
                return metaData != null ? metaData.get(key) : null;
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
    }

    public static boolean isNetworkConnected(Context context) {
        // Only a status of 1, an active network that is connected, counts as connected.
        return (getNetworkStatus(context) == 1);

    }

    /**
     * 返回设备的可用内存（MB）
     */
    public static long getDeviceAvailableMemory() {
        Context context = OxAdSdkManager.getInstance().getContext();
        if (context == null) {
            // Without a context this returns Long.MAX_VALUE, so getMinAvailableMemory is then
            // decided by app memory alone.
            return Long.MAX_VALUE;
        }
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        long availableMem = mi.availMem;
        // Dividing by 1048576 (1024 × 1024) turns bytes into MB; for example, 2147483648 bytes
        // gives 2048.
        long availableMemMb = availableMem / 1048576L;
        AdLogger.logDebug("DeviceAvailableMemory:" + availableMemMb + "MB");
        return availableMemMb;
    }

    public static String getAppName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        // An empty name is returned when the package lookup fails.
        String appName = "";
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getApplicationInfo().packageName, 0);
            appName = (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appName;
    }

    /**
     * 返回 app 的可用内存情况
     */
    public static long getAppAvailableMemory() {
        long max = Runtime.getRuntime().maxMemory();
        long countAll = Runtime.getRuntime().totalMemory();
        long countUsed = countAll - Runtime.getRuntime().freeMemory();
        // This is the heap room left: the maximum heap minus what is in use. For example, a max of
        // 512 MB with 200 MB total and 50 MB free leaves 150 MB used, giving 362.
        long availableMemMb = (max - countUsed) / 1024 / 1024;
        AdLogger.logDebug("AppAvailableMemory:" + availableMemMb + "MB");
        return availableMemMb;
    }

    /**
     * 返回 1 表示网络已连接，0 表示未连接
     */
    @SuppressWarnings("deprecation")
    public static int getNetworkStatus(Context context) {
        if (context == null) {
            return 0;
        }
        // This uses the deprecated NetworkInfo API, which is why the warning is suppressed.
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivity.getActiveNetworkInfo();
        return activeNetInfo != null && activeNetInfo.isConnected() ? 1
                : 0;
    }

    /**
     * Returns the smaller of the app heap room and the device's available memory, both in MB.
     */
    public static long getMinAvailableMemory() {
        return Math.min(getAppAvailableMemory(), getDeviceAvailableMemory());
    }

}
