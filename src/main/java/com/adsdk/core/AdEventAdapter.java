/*
 * Lets a listener receive ad lifecycle, revenue, request, waterfall, bidding and network-result
 * events while overriding only some of them. Each override passes this adapter and its arguments
 * unchanged to the static method of the same name in AdEventListenerDefaults, so what an
 * un-overridden event does is decided there. A subclass that overrides a method and still wants
 * that shared handling can call super, which reaches the same static method.
 */
package com.adsdk.core;

/**
 * Implements every AdEventListener method as a no-op by forwarding to AdEventListenerDefaults, so
 * subclasses override only the events they need. onAdReady and onAdDismissed of ExtendedAdListener
 * are not covered here.
 */
public abstract class AdEventAdapter implements AdEventListener {
    @Override
    public void onAdOpened() {
        // Passing this gives the static default access to the adapter instance that received the
        // event.
        AdEventListenerDefaults.onAdOpened(this);
    }

    @Override
    public void onAdRevenuePaid(String vendor, String adFormat, long userRevenueMicro, String adUnitId, String networkName, String networkPlacement, int precision, long revenueMicro, String currencyCode, double adRevenue) {
        // Ten positional arguments, several sharing the types long or String, go across in
        // declaration order; a swapped pair would still compile, so keep this call aligned with
        // the signature.
        AdEventListenerDefaults.onAdRevenuePaid(this, vendor, adFormat, userRevenueMicro, adUnitId, networkName, networkPlacement, precision, revenueMicro, currencyCode, adRevenue);
    }

    @Override
    public void onAdRequested(String vendor, String adFormat, String adUnitId, long requestCount) {
        AdEventListenerDefaults.onAdRequested(this, vendor, adFormat, adUnitId, requestCount);
    }

    @Override
    public void onAdWaterfallStep(String vendor, String adFormat, String adUnitId, String networkInfo, String networkName, int errorCode, long errorCodeStatus, String userRevenueMicro, double mediationRevenueMicro) {
        AdEventListenerDefaults.onAdWaterfallStep(this, vendor, adFormat, adUnitId, networkInfo, networkName, errorCode, errorCodeStatus, userRevenueMicro, mediationRevenueMicro);
    }

    @Override
    public void onAdWaterfallStepTimed(String vendor, String adFormat, String adUnitId, String networkInfo, String networkName, int errorCode, long errorCodeStatus, String userRevenueMicro, double mediationRevenueMicro, long extraLatencyMs) {
        // Differs from the untimed waterfall step only by the trailing extraLatencyMs, forwarded
        // as the last argument.
        AdEventListenerDefaults.onAdWaterfallStepTimed(this, vendor, adFormat, adUnitId, networkInfo, networkName, errorCode, errorCodeStatus, userRevenueMicro, mediationRevenueMicro, extraLatencyMs);
    }

    @Override
    public void onAdBidResponse(String vendor, String adFormat, String adUnitId, String networkInfo, String networkName, int bidResponse, String status, double errorCode) {
        // errorCode is a double here but a long in onAdNetworkResult; each is forwarded with its
        // own type.
        AdEventListenerDefaults.onAdBidResponse(this, vendor, adFormat, adUnitId, networkInfo, networkName, bidResponse, status, errorCode);
    }

    @Override
    public void onAdNetworkResult(String vendor, String adFormat, String adUnitId, String networkInfo, String networkName, String statusCode, int bidResponse, String status, long errorCode) {
        AdEventListenerDefaults.onAdNetworkResult(this, vendor, adFormat, adUnitId, networkInfo, networkName, statusCode, bidResponse, status, errorCode);
    }
}
