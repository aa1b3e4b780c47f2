/*
 * Adapts a Google Mobile Ads rewarded ad to the mediation rewarded-ad interface. loadAd checks the
 * placement ID, requests a RewardedAd and reports the outcome to the load callback; showAd later
 * displays the stored ad. The loaded ad and the callback returned by onSuccess are held in two
 * fields that link the calls, so showAd only has something to show after a successful load.
 * Full-screen events and the earned reward are forwarded to that callback. The ad reference is
 * cleared once the ad is dismissed or fails to show, so each load allows at most one showing.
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
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

class AdmobRewardedAdapter(
    private val adConfiguration: MediationRewardedAdConfiguration,
    private val adLoadCallback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
): MediationRewardedAd {

    /**
     * Set only by a successful load, and cleared on load failure, dismissal or show failure; while
     * it is null, showAd shows nothing.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Callback returned by onSuccess; it stays null until a load succeeds, so every forwarding
     * call below does nothing before then.
     */
    private var adCallback: MediationRewardedAdCallback? = null

    private val context: Context
        get() = adConfiguration.context

    /**
     * Parsed again from the configuration on each read, so the emptiness check and the load
     * request below each read it separately.
     */
    private val placementId: String
        get() = adConfiguration.parsePlacementId()

    /**
     * Loads the ad.
     */
    fun loadAd() {
        // TextUtils.isEmpty is true for both null and an empty string; in that case the load stops
        // with an error before any request is made.
        val invalidPlacementId = TextUtils.isEmpty(placementId)
        if (invalidPlacementId) {
            val errorMessage = "Failed to load interstitial ad from Admob. Missing or invalid Placement ID."
            val error = createAdError(101, errorMessage)
            Log.e("AdmobMediationAdapter", error.toString())
            adLoadCallback.onFailure(error)
            return
        }

        val adRequest = AdRequest.Builder().build()

        RewardedAd.load(context, placementId, adRequest, object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.d("AdmobMediationAdapter", adError.toString())
                rewardedAd = null
                adLoadCallback.onFailure(adError)
            }

            override fun onAdLoaded(ad: RewardedAd) {
                Log.d("AdmobMediationAdapter", "Ad was loaded.")
                rewardedAd = ad
                // Passing this adapter to onSuccess is what lets the mediation layer call showAd
                // later; the callback it returns receives all later events.
                adCallback = adLoadCallback.onSuccess(this@AdmobRewardedAdapter)
            }
        })
    }

    override fun showAd(context: Context) {
        // The listener is attached before show, so the open, impression, click and dismissal
        // events of this showing reach the mediation callback.
        rewardedAd?.fullScreenContentCallback = object: FullScreenContentCallback() {
            override fun onAdClicked() {
                Log.d("AdmobMediationAdapter", "Ad was clicked.")
                adCallback?.reportAdClicked()
            }

            override fun onAdDismissedFullScreenContent() {
                // Called when ad is dismissed.
                // Set the ad reference to null so you don't show the ad a second time.
                Log.d("AdmobMediationAdapter", "Ad dismissed fullscreen content.")
                rewardedAd = null
                adCallback?.onAdClosed()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                // Called when ad fails to show.
                Log.e("AdmobMediationAdapter", "Ad failed to show fullscreen content.")
                rewardedAd = null
                adCallback?.onAdFailedToShow(adError)
            }

            override fun onAdImpression() {
                Log.d("AdmobMediationAdapter", "Ad recorded an impression.")
                adCallback?.reportAdImpression()
            }

            override fun onAdShowedFullScreenContent() {
                Log.d("AdmobMediationAdapter", "Ad showed fullscreen content.")
                adCallback?.onAdOpened()
            }
        }
        // show needs an Activity; with a plain Context or no loaded ad, nothing is shown and only
        // a log line is written.
        if (rewardedAd != null && context is Activity) {
            rewardedAd?.show(
                context
            ) { rewardItem -> notifyUserEarnedReward(rewardItem) }
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.")
        }
    }

    private fun notifyUserEarnedReward(reward: RewardItem) {
        Log.d("AdmobMediationAdapter", "User earned reward.")
        // Call the onUserEarnedReward() method on the callback object.
        adCallback?.onUserEarnedReward(reward)
    }
}
