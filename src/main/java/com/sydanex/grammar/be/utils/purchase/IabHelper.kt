/*
 * Wraps the store's in-app billing service for one-time items. startSetup must come first: it
 * binds to the store package and, once connected, keeps the service and reports
 * isBillingSupported. launchPurchaseFlow then asks the service for a buy intent and starts it for
 * a result. The hosting activity must pass its activity results to handleActivityResult, which
 * matches them to the single pending listener, checks the signed purchase data against the app's
 * RSA key and reports a PurchaseResult.
 */
package com.sydanex.grammar.be.utils.purchase

import android.app.Activity
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Base64
import com.android.vending.billing.IInAppBillingService
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/**
 * In-app billing through the store's billing service: setup, the purchase flow and its result,
 * whose signature is checked against the app's public key.
 */
class IabHelper(private val context: Context, private val base64PublicKey: String) {

    companion object {
        /**
         * 0, 3 and 7 are codes the service returns; the negative codes are the helper's own, kept
         * below zero so they stay apart from the service's codes.
         */
        const val BILLING_RESPONSE_RESULT_OK = 0
        const val BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3
        const val BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7
        const val IABHELPER_BAD_RESPONSE = -1002
        const val IABHELPER_VERIFICATION_FAILED = -1003
        const val IABHELPER_USER_CANCELLED = -1005
        /**
         * Request code for startIntentSenderForResult; results with any other code are left to the
         * caller.
         */
        const val PURCHASE_REQUEST_CODE = 10001
        private const val API_VERSION = 3
        private const val ITEM_TYPE_INAPP = "inapp"
    }

    private var service: IInAppBillingService? = null
    /**
     * Non-null exactly while a purchase result is awaited; it blocks a second flow and routes the
     * result.
     */
    private var purchaseListener: OnPurchaseFinishedListener? = null

    fun startSetup(listener: OnSetupFinishedListener) {
        val connection = object : ServiceConnection {
            override fun onServiceDisconnected(name: ComponentName) {
                // A later reconnection calls onServiceConnected again, which reports to the setup
                // listener once more.
                service = null
            }

            override fun onServiceConnected(name: ComponentName, binder: IBinder) {
                service = IInAppBillingService.Stub.asInterface(binder)
                val response = service?.isBillingSupported(API_VERSION, context.packageName, ITEM_TYPE_INAPP)
                // A null service here means the binder gave no usable interface, reported as
                // -1002.
                listener.onIabSetupFinished(PurchaseResult(response ?: IABHELPER_BAD_RESPONSE))
            }
        }
        val intent = Intent("com.android.vending.billing.InAppBillingService.BIND")
        intent.setPackage("com.android.vending")
        // bindService returning false means nothing could bind, and that is reported at once;
        // otherwise the listener is called later from onServiceConnected.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(PurchaseResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE))
        }
    }

    fun launchPurchaseFlow(activity: Activity, sku: String, listener: OnPurchaseFinishedListener) {
        // Only one flow at a time: this throws while an earlier flow's result has not come back.
        if (purchaseListener != null) throw IabAsyncInProgressException()
        // Needs a connected service from startSetup; the empty string is the developer payload.
        val buyIntentBundle = service!!.getBuyIntent(API_VERSION, context.packageName, sku, ITEM_TYPE_INAPP, "")
        val response = buyIntentBundle.getInt("RESPONSE_CODE")
        // A refused buy intent, such as code 7 for an item already owned, is reported at once and
        // leaves no listener pending.
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(PurchaseResult(response), null)
            return
        }
        // Stored before launching so that the result, which arrives through the activity, finds
        // it.
        purchaseListener = listener
        val pendingIntent = buyIntentBundle.getParcelable<PendingIntent>("BUY_INTENT")!!
        activity.startIntentSenderForResult(pendingIntent.intentSender, PURCHASE_REQUEST_CODE, Intent(), 0, 0, 0)
    }

    /**
     * Returns false for request codes that are not the purchase flow's.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode != PURCHASE_REQUEST_CODE) return false
        // A result with the purchase code but no flow pending is still claimed, yet reported to no
        // one.
        val listener = purchaseListener ?: return true
        // Cleared before reporting so the listener may start another flow.
        purchaseListener = null
        // A missing RESPONSE_CODE extra counts as OK; missing data counts as -1002.
        val response = data?.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK) ?: IABHELPER_BAD_RESPONSE
        val purchaseData = data?.getStringExtra("INAPP_PURCHASE_DATA")
        val signature = data?.getStringExtra("INAPP_DATA_SIGNATURE")
        // Worked cases: RESULT_OK with code 0 and verifying data gives success with a Purchase;
        // the same with bad or missing data gives -1003; RESULT_OK with code 7 gives 7; a cancel
        // with code 0 gives -1005.
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData != null && signature != null && verify(purchaseData, signature)) {
                listener.onIabPurchaseFinished(PurchaseResult(response), Purchase(purchaseData, signature))
            } else {
                listener.onIabPurchaseFinished(PurchaseResult(IABHELPER_VERIFICATION_FAILED), null)
            }
        } else {
            val failure = if (response != BILLING_RESPONSE_RESULT_OK) response else IABHELPER_USER_CANCELLED
            listener.onIabPurchaseFinished(PurchaseResult(failure), null)
        }
        return true
    }

    /**
     * The key is Base64 X.509 SubjectPublicKeyInfo; any failure, from bad Base64 to a malformed
     * key or signature, gives false rather than throwing.
     */
    private fun verify(signedData: String, signature: String) = try {
        val key = KeyFactory.getInstance("RSA")
            .generatePublic(X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)))
        val verifier = Signature.getInstance("SHA1withRSA")
        verifier.initVerify(key)
        // toByteArray uses UTF-8, so the signature must cover the JSON's UTF-8 bytes.
        verifier.update(signedData.toByteArray())
        verifier.verify(Base64.decode(signature, Base64.DEFAULT))
    } catch (e: Exception) {
        false
    }

    class IabAsyncInProgressException : Exception("Another purchase flow is in progress")

    interface OnSetupFinishedListener {
        fun onIabSetupFinished(result: PurchaseResult)
    }

    interface OnPurchaseFinishedListener {
        fun onIabPurchaseFinished(result: PurchaseResult, info: Purchase?)
    }
}
