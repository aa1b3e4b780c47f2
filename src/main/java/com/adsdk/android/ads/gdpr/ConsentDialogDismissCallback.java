/*
 * A single callback, run when the consent dialog closes.
 */
package com.adsdk.android.ads.gdpr;

/**
 * Told when a consent dialog is closed.
 */
public interface ConsentDialogDismissCallback {
    void onDismiss();
}
