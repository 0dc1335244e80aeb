/*
 * Loads Facebook native banner ads into a given container unless the remove-ads flag is set. Both
 * loaders create a NativeBannerAd from a string resource id and attach a BannerAdListener that
 * renders it into the container on success. loadNativeBannerAd overrides the error callback to
 * fall back to an AdMob AdView built from a second string id, while loadFbNativeAd leaves the
 * container as it was on error.
 */
package com.sydanex.grammar.be.utils

import android.content.Context
import android.view.ViewGroup
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeBannerAd
import com.facebook.ads.NativeBannerAdView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.sydanex.grammar.be.utils.purchase.PurchaseUtils

object AdManager {

    fun isAdFree(context: Context) = PurchaseUtils.hasRemoveAds(context)

    /**
     * A Facebook native banner in the container; when it fails, an AdMob banner with the Google id.
     */
    fun loadNativeBannerAd(context: Context, container: ViewGroup, fbId: Int, googleId: Int) {
        // The flag is checked only when a load starts; views already in the container stay.
        if (isAdFree(context)) return
        val nativeBannerAd = NativeBannerAd(context, context.getString(fbId))
        nativeBannerAd.setAdListener(object : BannerAdListener(context, container, nativeBannerAd) {
            override fun onError(ad: Ad, adError: AdError) {
                val adView = AdView(context)
                adView.adUnitId = context.getString(googleId)
                container.addView(adView)
                adView.loadAd(AdRequest.Builder().build())
            }
        })
        nativeBannerAd.loadAd()
    }

    fun loadFbNativeAd(context: Context, container: ViewGroup, fbId: Int) {
        if (isAdFree(context)) return
        val nativeBannerAd = NativeBannerAd(context, context.getString(fbId))
        nativeBannerAd.setAdListener(BannerAdListener(context, container, nativeBannerAd))
        nativeBannerAd.loadAd()
    }

    /**
     * Puts the loaded ad's view into the container.
     */
    open class BannerAdListener(private val context: Context, private val container: ViewGroup,
                                private val nativeBannerAd: NativeBannerAd) : NativeAdListener {
        override fun onAdLoaded(ad: Ad?) {
            // Clearing first means a second successful load replaces the earlier banner instead of
            // stacking beside it.
            container.removeAllViews()
            container.addView(NativeBannerAdView.render(context, nativeBannerAd, NativeBannerAdView.Type.HEIGHT_100))
        }

        /**
         * Errors are dropped here; the listener in loadNativeBannerAd overrides this to add the
         * AdMob banner.
         */
        override fun onError(ad: Ad, adError: AdError) {}

        override fun onMediaDownloaded(ad: Ad) {}

        override fun onAdClicked(ad: Ad?) {}

        override fun onLoggingImpression(ad: Ad?) {}
    }
}
