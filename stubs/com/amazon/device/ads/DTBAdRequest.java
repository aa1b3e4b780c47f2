/*
 * Stand-in for Amazon Publisher Services' bid request (not served here): an ad service, kept plain.
 * It answers on the main looper, as the real one does: a bid for a slot once the registration is
 * made, a failure otherwise.
 */
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * setSizes keeps only the first size it is given; any further sizes are ignored.
 */
public class DTBAdRequest {

    private DTBAdSize size;

    public void setSizes(DTBAdSize... sizes) {
        this.size = sizes[0];
    }

    public void loadAd(DTBAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!AdRegistration.isInitialized() || TextUtils.isEmpty(size.slotUUID)) {
                callback.onFailure(new AdError("No bid for slot " + size.slotUUID));
            } else {
                callback.onSuccess(new DTBAdResponse(size));
            }
        });
    }
}
