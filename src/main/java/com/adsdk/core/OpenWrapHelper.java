/*
 * Builds a Google Play store link from the app's package name and hands it to OpenWrap as
 * application info.
 */
package com.adsdk.core;

import android.content.Context;

import com.pubmatic.sdk.common.models.POBApplicationInfo;
import com.pubmatic.sdk.openwrap.core.OpenWrapSDK;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Tells the OpenWrap SDK where the app is sold, from the app's package name.
 */
public class OpenWrapHelper {

    public static void setStoreUrlFromPackage(Context context) {
        String storeUrl = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
        try {
            POBApplicationInfo applicationInfo = new POBApplicationInfo();
            applicationInfo.setStoreURL(new URL(storeUrl));
            OpenWrapSDK.setApplicationInfo(applicationInfo);
        } catch (MalformedURLException e) {
            // If building the URL throws, the error is logged and no application info is set, and
            // the caller goes on.
            AdLogger.logError("Invalid store url: " + storeUrl);
        }
    }
}
