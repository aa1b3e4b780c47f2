/*
 * Maps each consent tool to a stored integer code; fromValue throws unless isValidValue has first
 * confirmed the code.
 */
package com.adsdk.android.ads.gdpr

enum class GDPRTool(val value: Int) {
    MAX(0),
    GOOGLE_UMP(1);

    companion object {
        fun isValidValue(value: Int): Boolean {
            return GDPRTool.values().any { it.value == value }
        }

        fun fromValue(value: Int): GDPRTool {
            return GDPRTool.values().find { it.value == value }!!
        }
    }
}
