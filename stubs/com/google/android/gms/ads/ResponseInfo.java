/* Stand-in for Google Mobile Ads' response info (not served here): AdMob serves its own ads. */
package com.google.android.gms.ads;

public class ResponseInfo {

    public String getMediationAdapterClassName() {
        return "com.google.ads.mediation.admob.AdMobAdapter";
    }
}
