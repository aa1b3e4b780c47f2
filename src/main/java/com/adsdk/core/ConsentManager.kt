/*
 * Holds one ConsentProvider chosen at init and forwards consent calls to it. Until init has run,
 * isConsentApplicable and showConsentDialog return false and onResume does nothing.
 */
package com.adsdk.core

import android.app.Activity
import android.content.Context
import com.adsdk.android.ads.gdpr.ConsentCheckResultListener
import com.adsdk.android.ads.gdpr.ConsentDialogDismissCallback
import com.adsdk.android.ads.gdpr.GDPRTool
import com.adsdk.android.ads.gdpr.GdprPrefs

object ConsentManager {
    private lateinit var provider: ConsentProvider
    /**
     * Stored by init even when null, replacing any earlier value.
     */
    private var privacyPolicyLink:  String? = null

    fun getPrivacyPolicyLink(): String? {
        return privacyPolicyLink
    }

    fun isConsentApplicable(): Boolean{
        return if (::provider.isInitialized){
            provider.isConsentApplicable()
        } else{
            false
        }

    }


    fun init(
        activity: Activity, defaultGDPRTool: GDPRTool,
        privacyPolicyLink: String?,
        consentResultCallback: ConsentCheckResultListener?
    ) {
        GdprPrefs.init(activity)
        ConsentManager.privacyPolicyLink = privacyPolicyLink
        var tool = defaultGDPRTool
        // A tool saved in GdprPrefs overrides the default argument.
        GdprPrefs.tool?.also {
            tool = it
        }
        AdLogger.logDebug("Init consent manger with:" + tool.name)
        // The when expression must cover every GDPRTool value, so a new value needs a provider
        // mapping here before the code compiles.
        provider = when(tool){
            GDPRTool.GOOGLE_UMP -> GoogleConsentManager()
            GDPRTool.MAX -> MaxConsentProvider()
        }
        // A repeated init replaces the provider and initializes the new one with the new callback.
        provider.init(activity, consentResultCallback)
    }

    fun onResume(context: Context) {
        if (::provider.isInitialized){
            provider.onResume(context)
        }
    }

    fun showConsentDialog(
        activity: Activity,
        force: Boolean,
        consentDialogDismissCallback: ConsentDialogDismissCallback?
    ): Boolean {
        return if (::provider.isInitialized){
            provider.showConsentDialog(activity,force, consentDialogDismissCallback )
        }else{
            false
        }
    }

}
