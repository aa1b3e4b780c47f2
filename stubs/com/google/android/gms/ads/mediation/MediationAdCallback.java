/* Stand-in for Google Mobile Ads' mediation ad callback (not served here): what an adapter reports. */
package com.google.android.gms.ads.mediation;

public interface MediationAdCallback {
    void reportAdClicked();

    void reportAdImpression();

    void onAdOpened();

    void onAdClosed();
}
