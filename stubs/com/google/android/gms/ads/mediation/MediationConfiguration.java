/* Stand-in for Google Mobile Ads' mediation configuration (not served here). */
package com.google.android.gms.ads.mediation;

public class MediationConfiguration {
}
