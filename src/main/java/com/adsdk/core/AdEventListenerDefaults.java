/*
 * Gives every optional AdEventListener callback an empty body in one place. AdEventAdapter
 * forwards each callback here, passing itself as the first argument, so a listener's own overrides
 * decide what happens and every other event is dropped. Because the bodies are static, they are
 * shared without any instance.
 */
package com.adsdk.core;

/**
 * Static no-op bodies that stand in for the interface's default methods. Each takes the listener
 * as its first argument, and AdEventAdapter forwards every callback here unchanged.
 */
public final class AdEventListenerDefaults {
    public static void onAdOpened(AdEventListener listener) {
    }

    /**
     * Parameters follow the order of AdEventListener.onAdRevenuePaid exactly. Several neighbours
     * share a type (two longs, several Strings), so swapping them would still compile but pass
     * wrong values.
     */
    public static void onAdRevenuePaid(AdEventListener listener, String vendor, String adFormat, long userRevenueMicro, String adUnitId, String networkName, String networkPlacement, int precision, long revenueMicro, String currencyCode, double adRevenue) {
    }

    /**
     * requestCount arrives as a long from the caller and is not read here.
     */
    public static void onAdRequested(AdEventListener listener, String vendor, String adFormat, String adUnitId, long requestCount) {
    }

    public static void onAdWaterfallStep(AdEventListener listener, String vendor, String adFormat, String adUnitId, String networkInfo, String networkName, int errorCode, long errorCodeStatus, String userRevenueMicro, double mediationRevenueMicro) {
    }

    /**
     * Takes the arguments of onAdWaterfallStep in the same order, with extraLatencyMs added at the
     * end, so the two signatures must change together.
     */
    public static void onAdWaterfallStepTimed(AdEventListener listener, String vendor, String adFormat, String adUnitId, String networkInfo, String networkName, int errorCode, long errorCodeStatus, String userRevenueMicro, double mediationRevenueMicro, long extraLatencyMs) {
    }

    public static void onAdBidResponse(AdEventListener listener, String vendor, String adFormat, String adUnitId, String networkInfo, String networkName, int bidResponse, String status, double errorCode) {
    }

    /**
     * The types differ from onAdBidResponse: errorCode is a long here and a double there, and this
     * method takes an extra statusCode String before bidResponse.
     */
    public static void onAdNetworkResult(AdEventListener listener, String vendor, String adFormat, String adUnitId, String networkInfo, String networkName, String statusCode, int bidResponse, String status, long errorCode) {
    }
}
