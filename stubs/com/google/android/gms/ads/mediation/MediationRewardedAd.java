/* Stand-in for Google Mobile Ads' mediated rewarded ad (not served here). */
package com.google.android.gms.ads.mediation;

import android.content.Context;

public interface MediationRewardedAd {
    void showAd(Context context);
}
