/*
 * Holds the consent dialog state, which initialization writes and the consent flow reads.
 */
package com.adsdk.android.ads.config;

/**
 * The consent state is UNKNOWN until the platform's initialization reports it.
 */
public class OxSdkConfigurationImpl implements OxSdkConfiguration {

    /**
     * Volatile, so a state written by the initialization callback on one thread is seen by readers
     * on any other.
     */
    private volatile ConsentDialogState consentDialogState = ConsentDialogState.UNKNOWN;

    @Override
    public ConsentDialogState getConsentDialogState() {
        return consentDialogState;
    }

    public void setConsentDialogState(ConsentDialogState consentDialogState) {
        this.consentDialogState = consentDialogState;
    }
}
