/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads): its ad service is not rebuilt.
 * With no ad server here every load reports no fill through the listener that the code set and
 * nothing is ever loaded; each request is logged under the tag "Ads".
 */
package com.facebook.ads

import android.content.Context
import android.util.Log
import android.view.View

interface Ad {
    fun loadAd()
    fun destroy()
}

class AdError(val errorCode: Int, val errorMessage: String) {
    companion object {
        val NO_FILL = AdError(1001, "No fill")
    }
}

interface AdListener {
    fun onError(ad: Ad, adError: AdError)
    fun onAdLoaded(ad: Ad?)
    fun onAdClicked(ad: Ad?)
    fun onLoggingImpression(ad: Ad?)
}

interface InterstitialAdListener : AdListener {
    fun onInterstitialDisplayed(ad: Ad)
    fun onInterstitialDismissed(ad: Ad)
}

interface NativeAdListener : AdListener {
    fun onMediaDownloaded(ad: Ad)
}

abstract class StandInAd(private val placementId: String) : Ad {
    protected var listener: AdListener? = null
    val isAdLoaded = false

    override fun loadAd() {
        Log.i("Ads", "Facebook load $placementId")
        // Fails at once inside loadAd, unlike the SDK, which loads asynchronously and may call
        // onAdLoaded; isAdLoaded therefore always stays false.
        listener?.onError(this, AdError.NO_FILL)
    }

    override fun destroy() {}
}

class InterstitialAd(context: Context?, placementId: String) : StandInAd(placementId) {
    fun setAdListener(listener: InterstitialAdListener) {
        this.listener = listener
    }

    fun show() = false
}

class NativeBannerAd(context: Context, placementId: String) : StandInAd(placementId) {
    fun setAdListener(listener: NativeAdListener) {
        this.listener = listener
    }
}

object NativeBannerAdView {
    enum class Type { HEIGHT_100 }

    /**
     * Returns a blank View rather than a rendered ad.
     */
    fun render(context: Context, ad: NativeBannerAd, type: Type): View = View(context)
}
