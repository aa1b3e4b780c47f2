/*
 * Forwards selected analytics events to Thinking Analytics. Events not on the allow list are
 * dropped. The SDK instance is built lazily from the app ID and server URL declared in the
 * manifest meta-data. Bundle parameters are converted to a JSONObject before tracking.
 */
package com.adsdk.oxtaplugin

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import cn.thinkingdata.android.TDConfig
import cn.thinkingdata.android.ThinkingAnalyticsSDK
import org.json.JSONObject

object OxTAPlugin {
    /**
     * Define Event name that will be trackted by Thinking Analytics
     */
    private val taEvents = listOf(
        "Ad_Impression_Revenue"
    )

    /**
     * Add these keys to your application's "meta-data" in AndroidManifest.xml
     */
    private const val METADATA_OX_TA_APP_ID = "ox.ta.app.id"
    private const val METADATA_OX_TA_SERVER_URL = "ox.ta.server.url"
    private const val EVENT_AD_IMPRESSION_REVENUE = "Ad_Impression_Revenue"
    private const val TAG = "OxAdSdk"
    /**
     * Created on the first allowed event with valid metadata and reused afterwards; stays null
     * when metadata is missing, so every later call retries the lookup.
     */
    private var taSdkInstance: ThinkingAnalyticsSDK? = null

    /**
     * Returns null when the application has no meta-data bundle or the key is absent.
     */
    private fun getStringMetadata(context: Context, key: String): String? {
        return context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString(key)
    }

    /**
     * Copies every bundle entry into a new JSONObject through JsonUtils.put.
     */
    private fun bundle2Json(bundle: Bundle): JSONObject {
        return JSONObject().apply {
            bundle.keySet().forEach { key ->
                JsonUtils.put(this, key, bundle.get(key))
            }
        }
    }

    /**
     * Track Thinking Analytics Event
     */
    fun trackEvent(context: Context?, eventName: String, params: Bundle?) {
        // Only names in taEvents are tracked; others return without logging.
        if (!taEvents.contains(eventName)) return
        if (context == null) {
            Log.e(
                TAG,
                "Try to track facebook event but context is null"
            )
            return
        }
        if (taSdkInstance == null) {
            val appId = getStringMetadata(context, METADATA_OX_TA_APP_ID)
            val serverUrl = getStringMetadata(context, METADATA_OX_TA_SERVER_URL)
            // Empty strings count as missing, and tracking stops before any instance is created.
            if (appId.isNullOrEmpty()) {
                Log.e(TAG, "Metadata $METADATA_OX_TA_APP_ID not found in AndroidManifest.xml")
                return
            }
            if (serverUrl.isNullOrEmpty()) {
                Log.e(TAG, "Metadata $METADATA_OX_TA_SERVER_URL not found in AndroidManifest.xml")
                return
            }
            val config = TDConfig.getInstance(context, appId, serverUrl)
            taSdkInstance = ThinkingAnalyticsSDK.sharedInstance(config)
        }
        // Null params are passed to track as null properties.
        val param = params?.let { bundle -> bundle2Json(bundle) }
        taSdkInstance?.track(eventName, param)
    }
}
