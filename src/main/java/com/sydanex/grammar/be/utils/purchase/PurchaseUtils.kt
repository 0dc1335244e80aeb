/*
 * Reads the remove-ads flag from default shared preferences, false when unset; isPurchased also
 * accepts a null context, which gives false.
 */
package com.sydanex.grammar.be.utils.purchase

import android.content.Context
import android.preference.PreferenceManager

object PurchaseUtils {

    /**
     * True once the remove-ads purchase is stored (MainActivity.onAdsRemoved writes "hide_ad").
     */
    fun hasRemoveAds(context: Context) =
        PreferenceManager.getDefaultSharedPreferences(context).getBoolean("hide_ad", false)

    fun isPurchased(context: Context?) = context != null && hasRemoveAds(context)
}
