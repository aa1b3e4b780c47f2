/*
 * Consent provider for the MAX path. Applicability comes from the AppLovin SDK configuration's
 * consent dialog state, checked only when the stored mediation type is 0. The listener given to
 * init gets its result once, from onResume. That happens straight away from init if the AppLovin
 * or AdMob SDK is already initialized, and otherwise on a later onResume. Dialogs are shown by
 * CustomConsentManager, and every analytics event is sent with one shared extras bundle.
 */
package com.adsdk.core

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.adsdk.android.ads.gdpr.ConsentCheckResultListener
import com.adsdk.android.ads.gdpr.ConsentDialogDismissCallback
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration

internal class MaxConsentProvider: ConsentProvider {
    /**
     * The bundle is mutated by the log helpers, so keys such as subject_to_gdpr stay on every
     * event logged after them.
     */
    private val extras = Bundle().apply {
        putString("platform", "max")
    }
    private var context: Context? = null
    private var listener: ConsentCheckResultListener? = null

    override fun init(activity: Activity, consentCheckResultListener: ConsentCheckResultListener?) {
        // Until this is set, isConsentApplicable returns false.
        context = activity.applicationContext
        logConsentInit(activity)
        listener = consentCheckResultListener
        if (AppLovinSdkImpl.getInstance().isSdkInitialed() || AdMobSdkImpl.getInstance().isSdkInitialed()) {
            onResume(activity)
        }

    }

    private fun logConsentInit(context: Context) {
        AnalyticsEventLogger.logEventAll(context, "consent_init", extras)
    }

    private fun logConsentDialogDismissed(context: Context) {
        AnalyticsEventLogger.logEventAll(context, "consent_dialog_dismissed", extras)
    }

    override fun onResume(context: Context) {
        // Clearing the listener makes the result and the finish event happen once per init; later
        // onResume calls do nothing.
        if (listener != null) {
            val isSubjectToGdpr = isConsentApplicable()
            listener?.onConsentCheckResult(isSubjectToGdpr)
            listener = null
            if (isSubjectToGdpr) {
                UnityGdprConsent.ensureGdprConsent(context)
            }
            logConsentInitFinish(context, isSubjectToGdpr)
        }
    }

    override fun isConsentApplicable(): Boolean {
        val c = context ?: return false
        val mediation = MediationPrefs.getMediationType(c)
        // Only mediation type 0 consults AppLovin; any other value counts as not applicable.
        if (mediation == 0) {
            // This only warns; the check goes on, and a null configuration compares unequal to
            // APPLIES, giving false.
            if (!AppLovinSdk.getInstance(context).isInitialized) {
                AdLogger.logWarningTagged("MaxConsentManager", "Checking gdpr subject before consent initialized")
            }
            val configuration = AppLovinSdk.getInstance(context).configuration
            return configuration?.consentDialogState == AppLovinSdkConfiguration.ConsentDialogState.APPLIES
        }
        return false
    }

    override fun showConsentDialog(
        activity: Activity, force: Boolean,
        consentDialogDismissCallback: ConsentDialogDismissCallback?
    ): Boolean {
        var willShow = false
        val isApplicable = isConsentApplicable()
        AdLogger.logDebug("OxAdSdk isShowDialog = ${CustomConsentManager.getInstance(activity).isDialogShowing}")
        // When consent does not apply or a dialog is already up, nothing is shown or logged and
        // false is returned.
        if (isApplicable && !CustomConsentManager.getInstance(activity).isDialogShowing) {
            AdLogger.logDebug("OxAdSdk isShowDialog == ")
            CustomConsentManager.getInstance(activity).setDismissed(force)
            // Forced calls always show the consent dialog and return true; others show the privacy
            // dialog only when needsConsent is true.
            if (force) {
                CustomConsentManager.getInstance(activity).showConsentDialog(activity) {
                    consentDialogDismissCallback?.onDismiss()
                    logConsentDialogDismissed(activity)
                }
                willShow = true
            } else {
                willShow = CustomConsentManager.getInstance(activity).needsConsent()
                if (willShow) {
                    CustomConsentManager.getInstance(activity).showPrivacyDialog(activity) {
                        consentDialogDismissCallback?.onDismiss()
                        logConsentDialogDismissed(activity)
                    }
                }
            }
            // Logged for both branches, including when willShow is false.
            logConsentDialogShown(activity, force, willShow)
        }
        return willShow
    }

    private fun logConsentInitFinish(context: Context, isSubjectToGdpr: Boolean) {
        extras.putBoolean("subject_to_gdpr", isSubjectToGdpr)
        AnalyticsEventLogger.logEventAll(context, "consent_init_finish", extras)
    }

    private fun logConsentDialogShown(context: Context, force: Boolean, willShow: Boolean) {
        extras.putBoolean("force_to_show", force)
        extras.putBoolean("will_show", willShow)
        AnalyticsEventLogger.logEventAll(context, "consent_show_dialog", extras)
    }

}
