/*
 * Keeps the chosen GDPR tool as an integer in private shared preferences. Until init receives a
 * non-null context, reads return null and writes do nothing.
 */
package com.adsdk.android.ads.gdpr

import android.content.Context
import android.content.SharedPreferences

object GdprPrefs {
    private var prefs: SharedPreferences? = null

    fun init(context: Context?) {
        if (context != null && prefs == null) {
            prefs = context.getSharedPreferences("AdSdkCommon", Context.MODE_PRIVATE)
        }
    }

    var tool: GDPRTool?
        get() {
            // A read before init, a missing key or an unknown code all fail isValidValue, so the
            // getter returns null.
            val value = prefs?.getInt("gdpr_tool", -1) ?: -1
            if (!GDPRTool.isValidValue(value)) {
                return null
            }
            return GDPRTool.fromValue(value)
        }
        set(value) {
            // Assigning null stores -1, which reads back as null.
            prefs?.edit()?.putInt("gdpr_tool", value?.value ?: -1)?.apply()
        }
}
