/* Stand-in for Google Mobile Ads' ad inspector error (not served here). */
package com.google.android.gms.ads;

public class AdInspectorError extends AdError {

    public AdInspectorError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
