/*
 * Stand-in for the OpenWrap SDK's entry (not served here): an ad service, kept plain. It holds the
 * application info it is handed.
 */
package com.pubmatic.sdk.openwrap.core;

import com.pubmatic.sdk.common.models.POBApplicationInfo;

public class OpenWrapSDK {

    private static POBApplicationInfo applicationInfo;

    public static void setApplicationInfo(POBApplicationInfo applicationInfo) {
        OpenWrapSDK.applicationInfo = applicationInfo;
    }

    public static POBApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }
}
