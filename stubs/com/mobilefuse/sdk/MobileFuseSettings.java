/*
 * Stand-in for the MobileFuse SDK's settings (not served here): an ad service, kept plain. It only
 * holds the test mode it is given.
 */
package com.mobilefuse.sdk;

public class MobileFuseSettings {

    private static boolean testMode;

    public static void setTestMode(boolean testMode) {
        MobileFuseSettings.testMode = testMode;
    }

    public static boolean isTestMode() {
        return testMode;
    }
}
