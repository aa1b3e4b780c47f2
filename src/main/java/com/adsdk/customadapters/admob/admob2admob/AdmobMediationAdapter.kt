/*
 * Acts as a Google Mobile Ads mediation adapter that hands each ad format to its own loader object
 * and reports versions derived from the Mobile Ads SDK version. Each load call builds a loader
 * from the configuration and callback, starts it, and stores it in that format's field. The loader
 * reports results through the callback.
 */
package com.adsdk.customadapters.admob.admob2admob

import android.content.Context
import android.util.Log
import com.adsdk.core.AdmobBannerAd
import com.adsdk.core.AdmobInterstitialAd
import com.adsdk.core.AdmobNativeAdMapper
import com.adsdk.core.AdmobRewardedAdapter
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import com.google.android.gms.ads.mediation.MediationConfiguration
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration
import com.google.android.gms.ads.mediation.MediationNativeAdCallback
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper
import com.google.android.gms.ads.mediation.VersionInfo

/**
 * Open, so subclasses can override any of these entry points.
 */
open class AdmobMediationAdapter : Adapter() {
    companion object {
        const val TAG = "AdmobMediationAdapter"
    }

    /**
     * Each field holds only the most recent loader of its format; a new load replaces the earlier
     * reference.
     */
    private var bannerAdLoader: AdmobBannerAd? = null
    private var interstitialAdLoader: AdmobInterstitialAd? = null
    private var rewardedAdLoader: AdmobRewardedAdapter? = null
    private var nativeAdLoader: AdmobNativeAdMapper? = null

    private fun toAdapterVersion(version: com.google.android.gms.ads.VersionInfo): VersionInfo {
        return VersionInfo(version.majorVersion, version.minorVersion, version.microVersion)
    }

    /**
     * Reports success at once; the context and configurations are not used.
     */
    override fun initialize(
        context: Context,
        initCompleteCallback: InitializationCompleteCallback,
        configurations: MutableList<MediationConfiguration>
    ) {
        Log.d(TAG, "initialize")
        initCompleteCallback.onInitializationSucceeded()
    }

    override fun loadBannerAd(
        adConfiguration: MediationBannerAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>
    ) {
        // loadAd runs before the field is assigned, so the field still points at the previous
        // loader while loading starts.
        AdmobBannerAd(adConfiguration, callback)
            .apply {
                loadAd()
                bannerAdLoader = this
            }

    }

    override fun loadInterstitialAd(
        adConfiguration: MediationInterstitialAdConfiguration,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
    ) {
        AdmobInterstitialAd(adConfiguration, callback)
            .apply {
                loadAd()
                interstitialAdLoader = this
            }
    }

    override fun loadNativeAd(
        adConfiguration: MediationNativeAdConfiguration,
        callback: MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback>
    ) {
        AdmobNativeAdMapper(adConfiguration, callback)
            .apply {
                loadAd()
                nativeAdLoader = this
            }
    }

    override fun loadRewardedAd(
        adConfiguration: MediationRewardedAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
    ) {
        AdmobRewardedAdapter(adConfiguration, callback)
            .apply {
                loadAd()
                rewardedAdLoader = this
            }
    }

    override fun getSDKVersionInfo(): VersionInfo {
        // Converts the Mobile Ads version object to the mediation VersionInfo type, keeping major,
        // minor and micro.
        return toAdapterVersion(MobileAds.getVersion())
    }

    /**
     * Appends ".0" to the SDK version text and folds the third and later parts into the micro
     * field.
     */
    override fun getVersionInfo(): VersionInfo {
        val versionString: String = getSDKVersionInfo().toString() + ".0"
        // dropLastWhile removes trailing empty pieces that a trailing dot would leave.
        val splits =
            versionString.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // Needs at least four parts; the appended ".0" supplies the fourth when the text has three
        // dotted numbers.
        if (splits.size >= 4) {
            // toInt throws NumberFormatException if any part used here is not a plain integer.
            val major = splits[0].toInt()
            val minor = splits[1].toInt()
            val micro = splits[2].toInt() * 100 + splits[3].toInt()
            // With a fifth part, as in "22.1.3.4.0", micro becomes 304*100+0 = 30400; parts past
            // the fifth are ignored.
            val versionCode = if (splits.size >= 5) {
                micro * 100 + splits[4].toInt()
            } else micro
            return toAdapterVersion(
                com.google.android.gms.ads.VersionInfo(
                    major,
                    minor,
                    versionCode
                )
            )
        }
        // Fewer than four parts logs a warning and falls back to version 0.0.0.
        val logMessage = String.format(
            "Unexpected adapter version format: %s. " +
                    "Returning 0.0.0 for adapter version.", versionString
        )
        Log.w(TAG, logMessage)
        return toAdapterVersion(com.google.android.gms.ads.VersionInfo(0, 0, 0))
    }
}
