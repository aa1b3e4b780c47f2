/*
 * Runs the User Messaging Platform consent flow behind ConsentProvider. init requests a consent
 * info update and tells the listener whether a consent form is available, which is reported as
 * being subject to GDPR. The ConsentInformation obtained in init is the state later read by
 * isConsentApplicable and showConsentDialog, so both treat it as false until init has run.
 * showConsentDialog either forces the privacy options form, or shows the consent form only when
 * one is available and consent is required; the form is launched on a main-thread scope and its
 * dismissal is passed to the callback. Each step also logs an analytics event with a single Bundle
 * that is reused for every event.
 */
package com.adsdk.core

import android.app.Activity
import android.content.Context
import android.os.Bundle
import androidx.annotation.MainThread
import com.adsdk.android.ads.gdpr.ConsentCheckResultListener
import com.adsdk.android.ads.gdpr.ConsentDialogDismissCallback
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

@MainThread
internal class GoogleConsentManager: ConsentProvider {

    /**
     * Null until init runs; every read below treats null as no form being available.
     */
    private var consentInformation: ConsentInformation? = null
    /**
     * One bundle shared by all analytics events; values put for one event, such as subject_to_gdpr
     * or error_msg, stay in it and are sent again with later events.
     */
    private val params: Bundle = Bundle()

    init {
        params.putString("platform", "google")
    }

    private fun logEvent(context: Context) {
        AnalyticsEventLogger.logEventAll(context, "consent_init", params)
    }

    override fun init(activity: Activity, consentCheckResultListener: ConsentCheckResultListener?) {
        // consent_init is logged before the request is made, so it is recorded even when the
        // update later fails.
        logEvent(activity)
        // Set tag for under age of consent. Here false means users are not under age
        // of consent.
        val params = ConsentRequestParameters.Builder()
            .setTagForUnderAgeOfConsent(false)
            .build()
        // The local params built above is the UMP request, separate from the analytics bundle
        // field of the same name.
        consentInformation = UserMessagingPlatform.getConsentInformation(activity)
        // The result arrives asynchronously: success goes to onConsentInfoUpdated and failure to
        // onConsentRequestFailed, and each of them answers the listener.
        consentInformation?.requestConsentInfoUpdate(
            activity, params,
            { onConsentInfoUpdated(consentCheckResultListener, activity) },
            { onConsentRequestFailed(consentCheckResultListener, activity, it) })
    }

    private fun onConsentInfoUpdated(consentCheckResultListener: ConsentCheckResultListener?, activity: Activity) {
        // GDPR applicability is judged only by whether a consent form is available; a null
        // ConsentInformation counts as false.
        val isSubjectToGDPR = consentInformation?.isConsentFormAvailable ?: false
        consentCheckResultListener?.onConsentCheckResult(isSubjectToGDPR)
        AdLogger.logDebugTagged(TAG, "Consent check result, isSubjectToGDPR:$isSubjectToGDPR")
        logConsentInitFinished(activity, isSubjectToGDPR)
    }

    private fun onConsentRequestFailed(consentCheckResultListener: ConsentCheckResultListener?, activity: Activity, error: FormError) {
        // A failed request gives the listener false, the same answer as when no form is available.
        consentCheckResultListener?.onConsentCheckResult(false)
        AdLogger.logErrorTagged(TAG, "Request consent error:${error.message}")
        logConsentError(activity, error.message)
    }

    override fun isConsentApplicable(): Boolean {
        return consentInformation?.let {
            val result = it.isConsentFormAvailable
            result
        } ?: run {
            AdLogger.logWarningTagged(TAG, "Checking gdpr subject before consent initialized")
            false
        }
    }

    override fun showConsentDialog(
        activity: Activity,
        forceToShowConsentDialog: Boolean,
        consentDialogDismissCallback: ConsentDialogDismissCallback?
    ): Boolean {
        // Forced mode opens the privacy options form whatever the consent status is; the return
        // value then only reflects whether a form is available, not whether the launch worked.
        val willShow = if(forceToShowConsentDialog)  {
            MainScope().launch {
                UserMessagingPlatform.showPrivacyOptionsForm(activity) {
                    onPrivacyFormResult(consentDialogDismissCallback, activity, it)
                }
            }
            consentInformation?.let {
                val result = it.isConsentFormAvailable
                result
            } ?: false
        } else {
            // Only show the consent form when one is available and consent is still required.
            val canShow = consentInformation?.run {
                // Example: an available form with status REQUIRED gives true; an available form
                // with any other status, or no form at all, gives false.
                if (isConsentFormAvailable) {
                    var result = false
                    if (consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
                        result = true
                    }
                    result
                } else false
            } ?: false
            if (canShow) {
                // Unlike forced mode, the form is launched only when canShow is true, so the
                // return value matches whether a launch was attempted.
                MainScope().launch {
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) {
                        onConsentFormResult(consentDialogDismissCallback, activity, it)
                    }
                }
            }
            canShow
        }
        // Logged at once, before the asynchronously launched form has appeared or been dismissed.
        logConsentDialogShown(activity, forceToShowConsentDialog, willShow)
        return willShow
    }

    private fun onPrivacyFormResult(consentDialogDismissCallback: ConsentDialogDismissCallback?, activity: Activity, error: FormError?) {
        consentInformation?.let {
            AdLogger.logDebugTagged(TAG, "On consent result, status:${it.consentStatus}")
        }
        consentDialogDismissCallback?.onDismiss()
        // The status is read when the form reports back, after the dismiss callback has run; a
        // null status leaves any earlier google_consent_status value in the bundle.
        logConsentDismissed(activity, consentInformation?.consentStatus)
    }

    private fun onConsentFormResult(consentDialogDismissCallback: ConsentDialogDismissCallback?, activity: Activity, error: FormError?) {
        consentInformation?.let {
            AdLogger.logDebugTagged(TAG, "On consent result, status:${it.consentStatus}")
        }
        consentDialogDismissCallback?.onDismiss()
        logConsentDismissed(activity, consentInformation?.consentStatus)
    }

    /**
     * Nothing happens on resume; consent state is refreshed only by init.
     */
    override fun onResume(context: Context) {

    }

    private fun logConsentDialogShown(context: Context, forceToShow: Boolean, willShow: Boolean) {
        params.putBoolean("force_to_show", forceToShow)
        params.putBoolean("will_show", willShow)
        AnalyticsEventLogger.logEventAll(context, "consent_show_dialog", params)
    }

    private fun logConsentInitFinished(context: Context, isSubjectToGdpr: Boolean) {
        params.putBoolean("subject_to_gdpr", isSubjectToGdpr)
        AnalyticsEventLogger.logEventAll(context, "consent_init_finish", params)
    }

    private fun logConsentDismissed(context: Context, consentStatus: Int?) {
        consentStatus?.let {
            params.putInt("google_consent_status", it)
        }
        AnalyticsEventLogger.logEventAll(context, "consent_dialog_dismissed", params)
    }

    private fun logConsentError(context: Context, msg: String?) {
        msg?.let {
            params.putString("error_msg", it)
        }
        AnalyticsEventLogger.logEventAll(context, "consent_error", params)
    }

    companion object {
        private const val TAG = "GoogleConsentManager"
    }
}
