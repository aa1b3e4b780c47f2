/*
 * Wraps JSONObject.put so that a JSONException, such as the one thrown for a NaN or infinite
 * number, is logged under the OxAdSdk tag instead of thrown.
 */
package com.adsdk.oxtaplugin

import android.util.Log
import org.json.JSONException
import org.json.JSONObject

/**
 * The plug-in's own JSON helper, so that it needs nothing from the SDK it is loaded beside.
 */
internal object JsonUtils {

    /**
     * A value that JSON cannot hold is logged and left out.
     */
    fun put(jsonObject: JSONObject, key: String, value: Any?) {
        try {
            jsonObject.put(key, value)
        } catch (e: JSONException) {
            Log.e("OxAdSdk", "Failed to put $key", e)
        }
    }
}
