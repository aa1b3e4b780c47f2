/* Stand-in for Google Mobile Ads' mediated banner (not served here). */
package com.google.android.gms.ads.mediation;

import android.view.View;

public interface MediationBannerAd {
    View getView();
}
