/*
 * Exposes the SDK configuration, currently just the consent dialog state reported by the platform.
 */
package com.adsdk.android.ads.config;

/**
 * The SDK's configuration as the mediation platform reports it.
 */
public interface OxSdkConfiguration {

    ConsentDialogState getConsentDialogState();

    enum ConsentDialogState {
        UNKNOWN, APPLIES, DOES_NOT_APPLY
    }
}
