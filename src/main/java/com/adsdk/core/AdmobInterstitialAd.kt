/*
 * Adapts a Google Mobile Ads interstitial to mediation in two steps. loadAd rejects an empty
 * placement ID with code 101; otherwise it calls InterstitialAd.load. On success it stores the
 * loaded ad and the callback returned by onSuccess; on failure it clears the ad and reports the
 * error. showAd attaches a full-screen callback that forwards open, close, click, impression and
 * show-failure events to the stored callback. It then shows the ad only if one is loaded and the
 * given context is an Activity.
 */
package com.adsdk.core

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration

class AdmobInterstitialAd(
    private val adConfiguration: MediationInterstitialAdConfiguration,
    private val adLoadCallback:
    MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
) : MediationInterstitialAd {

    /**
     * Set on load success and cleared on load failure, dismissal or show failure; null means
     * showAd has nothing to display.
     */
    private var interstitialAd: InterstitialAd? = null
    private var callback: MediationInterstitialAdCallback? = null
    val context: Context
        get() = adConfiguration.context

    val placementId: String
        get() = adConfiguration.parsePlacementId()

    fun loadAd() {
        if (TextUtils.isEmpty(placementId)) {
            val error = createAdError(101, "Failed to load interstitial ad from Admob. Missing or invalid Placement ID.")
            Log.e(TAG, error.toString())
            adLoadCallback.onFailure(error)
            return
        }
        val adRequest = AdRequest.Builder().build()

        InterstitialAd.load(
            context,
            placementId,
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(loadedAd: InterstitialAd) {
                    Log.d(TAG, "Ad was loaded.")
                    interstitialAd = loadedAd
                    // The labelled this is needed because a plain this here is the anonymous load
                    // callback, not the adapter.
                    callback = adLoadCallback.onSuccess(this@AdmobInterstitialAd)
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.d(TAG, adError.toString())
                    interstitialAd = null
                    adLoadCallback.onFailure(adError)
                }
            })
    }

    override fun showAd(context: Context) {
        // The callback is attached before the readiness check; the safe call skips it when no ad
        // is loaded.
        interstitialAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {
            override fun onAdClicked() {
                Log.d(TAG, "Ad was clicked.")
                callback?.reportAdClicked()
            }

            override fun onAdDismissedFullScreenContent() {
                Log.d(TAG, "Ad dismissed fullscreen content.")
                // Clearing the ad means a later showAd without a fresh loadAd only logs.
                interstitialAd = null
                callback?.onAdClosed()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                Log.e(TAG, "Ad failed to show fullscreen content.")
                interstitialAd = null
                callback?.onAdFailedToShow(adError)
            }

            override fun onAdImpression() {
                Log.d(TAG, "Ad recorded an impression.")
                callback?.reportAdImpression()
            }

            override fun onAdShowedFullScreenContent() {
                Log.d(TAG, "Ad showed fullscreen content.")
                callback?.onAdOpened()
            }
        })
        // This context is the parameter, not the property of the same name; the is check
        // smart-casts it to Activity for show.
        if (interstitialAd != null && context is Activity) {
            interstitialAd?.show(context)
        } else {
            // When the ad is not shown, nothing is reported to the mediation callback, only this
            // log line.
            Log.d("TAG", "The interstitial ad wasn't ready yet.")
        }
    }

}
