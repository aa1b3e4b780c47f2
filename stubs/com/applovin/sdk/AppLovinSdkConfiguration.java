/*
 * Stand-in for the AppLovin MAX SDK's configuration (not served here). The consent state follows
 * the user's region, the system property "stubs.subjectToGdpr"; the country is the device's.
 */
package com.applovin.sdk;

import java.util.Locale;

public class AppLovinSdkConfiguration {

    private final ConsentDialogState consentDialogState = Boolean.getBoolean("stubs.subjectToGdpr")
            ? ConsentDialogState.APPLIES : ConsentDialogState.DOES_NOT_APPLY;

    public ConsentDialogState getConsentDialogState() {
        return consentDialogState;
    }

    public String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    public enum ConsentDialogState {
        UNKNOWN, APPLIES, DOES_NOT_APPLY
    }
}
