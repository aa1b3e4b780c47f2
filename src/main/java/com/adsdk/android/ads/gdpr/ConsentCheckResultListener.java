/*
 * A single callback carrying the GDPR check result.
 */
package com.adsdk.android.ads.gdpr;

/**
 * Told whether the user is subject to GDPR once the consent check is done.
 */
public interface ConsentCheckResultListener {
    void onConsentCheckResult(boolean isSubjectToGDPR);
}
