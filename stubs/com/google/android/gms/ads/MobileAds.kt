/*
 * Stand-in for the AdMob SDK (com.google.android.gms.ads, not served): no ad service is rebuilt.
 * With no ad server here every load reports no fill through the listener that the code set and
 * nothing is ever loaded; each request is logged under the tag "Ads".
 */
package com.google.android.gms.ads

import android.content.Context
import android.util.Log
import android.widget.FrameLayout

object MobileAds {
    fun initialize(context: Context, appId: String) {}
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

open class AdListener {
    open fun onAdClosed() {}
    open fun onAdFailedToLoad(errorCode: Int) {}
}

private const val ERROR_CODE_NO_FILL = 3

private fun noFill(adUnitId: String?, listener: AdListener?) {
    Log.i("Ads", "AdMob load $adUnitId")
    // Fails synchronously inside loadAd, where AdMob loads asynchronously; isLoaded stays false
    // and show does nothing.
    listener?.onAdFailedToLoad(ERROR_CODE_NO_FILL)
}

class InterstitialAd(context: Context?) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    val isLoading = false
    val isLoaded = false

    fun loadAd(request: AdRequest) = noFill(adUnitId, adListener)

    fun show() {}
}

class AdView(context: Context) : FrameLayout(context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null

    fun loadAd(request: AdRequest) = noFill(adUnitId, adListener)
}
