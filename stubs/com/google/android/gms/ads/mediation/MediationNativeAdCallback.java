/* Stand-in for Google Mobile Ads' native callback (not served here). */
package com.google.android.gms.ads.mediation;

public interface MediationNativeAdCallback extends MediationAdCallback {
}
