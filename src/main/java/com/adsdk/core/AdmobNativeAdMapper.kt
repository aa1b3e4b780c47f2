/*
 * Loads a native ad for mediation through an AdLoader. loadAd rejects an empty placement ID with
 * code 101. Otherwise the loader's native ad handler wraps the loaded ad in a new NativeAdMapper
 * and passes that mapper, not this object, to onSuccess, keeping the returned callback. The
 * loader's AdListener reports load failures to the load callback. It also forwards clicks and
 * impressions to the kept callback once that callback is set.
 */
package com.adsdk.core

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationNativeAdCallback
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper
import com.google.android.gms.ads.nativead.NativeAdOptions

class AdmobNativeAdMapper(
    private val adConfiguration: MediationNativeAdConfiguration,
    private val adLoadCallback:
    MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback>
) : UnifiedNativeAdMapper() {

    private val context: Context
        get() = adConfiguration.context

    private val placementId: String
        get() = adConfiguration.parsePlacementId()

    /**
     * Set only in the forNativeAd handler; events that arrive before it are only logged.
     */
    private var callback: MediationNativeAdCallback? = null

    fun loadAd() {
        if (TextUtils.isEmpty(placementId)) {
            val error = createAdError(
                101,
                "Failed to load interstitial ad from Admob. Missing or invalid Placement ID."
            )
            Log.e(TAG, error.toString())
            adLoadCallback.onFailure(error)
            return
        }
        val adLoader = AdLoader.Builder(context, placementId)
            .forNativeAd { nativeAd ->
                Log.d(TAG, "Ad was loaded.")
                val mapper = NativeAdMapper(nativeAd, context)
                // The mediation layer receives the new mapper, so this instance only drives
                // loading and event forwarding.
                callback = adLoadCallback.onSuccess(mapper)
            }
            .withAdListener(object : AdListener() {
                override fun onAdClicked() {
                    Log.d(TAG, "Ad was clicked")
                    callback?.reportAdClicked()
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.d(TAG, adError.toString())
                    adLoadCallback.onFailure(adError)
                }

                override fun onAdImpression() {
                    Log.d(TAG, "Ad recorded an impression.")
                    callback?.reportAdImpression()
                }
            })
            .withNativeAdOptions(NativeAdOptions.Builder().build())
            .build()
        // The request carries no extras; results arrive later through the handler and listener
        // built above.
        adLoader.loadAd(AdRequest.Builder().build())
    }
}
