package com.adsdk.core;

/**
 * Contract for ad lifecycle and mediation events. Every method has an empty static counterpart in
 * AdEventListenerDefaults, so implementers can extend AdEventAdapter and override only what they
 * need.
 */
public interface AdEventListener {
    void onAdOpened();

    void onAdRevenuePaid(String vendor, String adFormat, long userRevenueMicro, String adUnitId, String networkName, String networkPlacement, int precision, long revenueMicro, String currencyCode, double adRevenue);

    void onAdRequested(String vendor, String adFormat, String adUnitId, long requestCount);

    void onAdWaterfallStep(String vendor, String adFormat, String adUnitId, String networkInfo, String networkName, int errorCode, long errorCodeStatus, String userRevenueMicro, double mediationRevenueMicro);

    void onAdWaterfallStepTimed(String vendor, String adFormat, String adUnitId, String networkInfo, String networkName, int errorCode, long errorCodeStatus, String userRevenueMicro, double mediationRevenueMicro, long extraLatencyMs);

    void onAdBidResponse(String vendor, String adFormat, String adUnitId, String networkInfo, String networkName, int bidResponse, String status, double errorCode);

    void onAdNetworkResult(String vendor, String adFormat, String adUnitId, String networkInfo, String networkName, String statusCode, int bidResponse, String status, long errorCode);
}
