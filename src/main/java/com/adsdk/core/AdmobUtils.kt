/*
 * Shared by the adapters: a log tag, an AdError factory with a fixed domain, and placement ID
 * parsing.
 */
package com.adsdk.core

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.MediationAdConfiguration
import org.json.JSONObject

const val TAG = "AdmobMediationAdapter"

fun createAdError(code: Int, message: String): AdError {
    return AdError(code, message, "com.adsdk.customadapters.admob.admob2admob")
}

fun MediationAdConfiguration.parsePlacementId(): String {
    // A missing parameter key, malformed JSON or an absent placementId all yield an empty string.
    val parameter = serverParameters.getString("parameter") ?: return ""
    return try {
        JSONObject(parameter).getString("placementId")
    } catch (e: Exception) {
        ""
    }
}
