/*
 * Wraps an AdView as a mediation banner. The constructor builds the view from the configuration's
 * context, parsed placement ID and ad size, and makes this object its listener. loadAd fails at
 * once through the load callback with code 101 when the placement ID is empty. Otherwise it starts
 * a request whose outcome comes back through the AdListener overrides. A successful load passes
 * this object to onSuccess and keeps the returned callback, to which later clicks and impressions
 * are reported.
 */
package com.adsdk.core

import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration

class AdmobBannerAd(
    private val adConfiguration: MediationBannerAdConfiguration,
    private val adLoadCallback:
    MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>,
) : AdListener(), MediationBannerAd {

    private val adView: AdView
    private val context: Context
        get() = adConfiguration.context

    /**
     * Parsed again from the server parameters on each read, so the init block and loadAd parse
     * separately; an empty string means missing or malformed.
     */
    private val placementId: String
        get() = adConfiguration.parsePlacementId()

    /**
     * Null until onAdLoaded, so clicks or impressions before that are only logged.
     */
    private var callback: MediationBannerAdCallback? = null

    fun loadAd() {
        if (TextUtils.isEmpty(placementId)) {
            val error = createAdError(101, "Failed to load banner ad from Admob. Missing or invalid Placement ID.")
            Log.e(TAG, error.toString())
            adLoadCallback.onFailure(error)
            return
        }
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    init {
        adView = AdView(context)
        adView.adUnitId = placementId
        adView.adSize = adConfiguration.adSize
        adView.adListener = this
    }

    override fun getView(): View {
        return adView
    }

    override fun onAdClicked() {
        Log.d(TAG, "Ad was clicked.")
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

    override fun onAdLoaded() {
        Log.d(TAG, "Ad was loaded.")
        callback = adLoadCallback.onSuccess(this)
    }
}
