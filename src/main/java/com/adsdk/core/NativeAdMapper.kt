/*
 * Copies the fields of a loaded Google Mobile Ads NativeAd into a UnifiedNativeAdMapper for the
 * mediation layer. Text, rating and store fields are copied only when present, and the icon only
 * when it has both a drawable and a URI. The first image and the first AdChoices image become
 * views built with the stored context. Click handling and impression recording are left to the
 * SDK.
 */
package com.adsdk.core

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper
import com.google.android.gms.ads.nativead.NativeAd

@SuppressLint("VisibleForTests")
class NativeAdMapper(nativeAd: NativeAd, private val context: Context) : UnifiedNativeAdMapper() {
    init {
        extras = nativeAd.extras
        nativeAd.headline?.let { headline = it }
        nativeAd.body?.let { body = it }
        nativeAd.callToAction?.let { callToAction = it }

        // Both parts are checked because DrawableImage takes non-null values; an icon missing
        // either one leaves the mapper's icon unset.
        nativeAd.icon?.apply {
            if (drawable != null && uri != null) {
                icon = DrawableImage(drawable!!, uri!!, scale)
            }
        }
        nativeAd.starRating?.let { starRating = it }
        nativeAd.advertiser?.let { advertiser = it }
        nativeAd.price?.let { price = it }
        nativeAd.store?.let { store = it }

        populateMedia(nativeAd)
        populateAdChoices(nativeAd)

        // Leave click handling and impression recording to the Google Mobile Ads SDK.
        overrideClickHandling = false
        overrideImpressionRecording = false
    }

    private fun populateAdChoices(nativeAd: NativeAd) {
        val adChoiceText = nativeAd.adChoicesInfo?.text
        val adChoicesImages = nativeAd.adChoicesInfo?.images
        // An AdChoices image takes priority over text. Text is used only when the image list is
        // null or empty, and a first image without a drawable leaves adChoicesContent unset.
        if (adChoicesImages != null && adChoicesImages.isNotEmpty()) {
            // Display the first image.
            val adChoicesImage = adChoicesImages[0]
            val adChoicesImageView = ImageView(context)
            adChoicesImage?.drawable?.run {
                adChoicesImageView.setImageDrawable(this)
                adChoicesContent = adChoicesImageView
            }
        } else if (!adChoiceText.isNullOrEmpty()) {
            adChoiceText?.run {
                val adChoicesText = TextView(context)
                adChoicesText.text = this
                adChoicesContent = adChoicesText
            }
        }
    }

    private fun populateMedia(nativeAd: NativeAd) {
        val images = nativeAd.images
        // With no images, mediaView and its aspect ratio stay unset.
        if (images.isEmpty()) return
        // Display the first image.
        val image = images[0]
        val imageView = ImageView(context)
        image?.drawable?.run {
            imageView.setImageDrawable(this)
            mediaView = imageView
            // Drawable width divided by height; for example, a 1200 by 628 image gives about 1.91.
            mediaContentAspectRatio = intrinsicWidth.toFloat() / intrinsicHeight.toFloat()
        }
    }

    /** This class is a simplified implementation of com.google.android.gms.ads.formats.NativeAd.Image. */
    internal class DrawableImage(private val drawable: Drawable, private val uri: Uri, private val scale: Double) : com.google.android.gms.ads.formats.NativeAd.Image() {
        /**
         * Returns the values fixed at construction, which the mapper supplies only from an icon
         * that has both a drawable and a URI.
         */
        override fun getDrawable(): Drawable {
            return drawable
        }

        override fun getUri(): Uri {
            return uri
        }

        override fun getScale(): Double {
            return scale
        }
    }
}
