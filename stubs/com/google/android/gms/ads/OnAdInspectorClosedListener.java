/* Stand-in for Google Mobile Ads' ad inspector listener (not served here). */
package com.google.android.gms.ads;

public interface OnAdInspectorClosedListener {
    void onAdInspectorClosed(AdInspectorError error);
}
