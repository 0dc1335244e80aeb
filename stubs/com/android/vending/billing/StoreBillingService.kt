/*
 * Stand-in for the store's billing service, which a run (the host's part) registers for the bind
 * intent. It answers unpaid: nothing is owned and the buy intent completes nothing. Only a test's
 * own call may put a SKU into ownedSkus.
 */
package com.android.vending.billing

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle

class StoreBillingService(private val context: Context) : IInAppBillingService.Stub() {

    companion object {
        val ownedSkus = ArrayList<String>()
    }

    override fun isBillingSupported(apiVersion: Int, packageName: String, type: String) = 0

    override fun getBuyIntent(apiVersion: Int, packageName: String, sku: String, type: String, developerPayload: String?): Bundle {
        // The buy intent wraps an empty Intent, so launching it opens no purchase screen as the
        // store's would.
        val buyIntent = PendingIntent.getActivity(context, 0, Intent(), PendingIntent.FLAG_IMMUTABLE)
        return Bundle().apply {
            putInt("RESPONSE_CODE", 0)
            putParcelable("BUY_INTENT", buyIntent)
        }
    }

    override fun getPurchases(apiVersion: Int, packageName: String, type: String, continuationToken: String?) = Bundle().apply {
        putInt("RESPONSE_CODE", 0)
        putStringArrayList("INAPP_PURCHASE_ITEM_LIST", ArrayList(ownedSkus))
    }
}
