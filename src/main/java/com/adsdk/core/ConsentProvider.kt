/*
 * Defines the operations ConsentManager forwards to the chosen consent implementation.
 */
package com.adsdk.core

import android.app.Activity
import android.content.Context
import com.adsdk.android.ads.gdpr.ConsentCheckResultListener
import com.adsdk.android.ads.gdpr.ConsentDialogDismissCallback

/**
 * Interface to implement adapters for consent providers
 */
interface ConsentProvider {
    /**
     * In MaxConsentProvider the result is whether a dialog is being shown, and false when consent
     * does not apply.
     */
    fun showConsentDialog(
        activity: Activity,
        force: Boolean,
        consentDialogDismissCallback: ConsentDialogDismissCallback?
    ): Boolean

    fun init(activity: Activity, consentCheckResultListener: ConsentCheckResultListener?)

    fun onResume(context: Context)
    fun isConsentApplicable():Boolean
}
