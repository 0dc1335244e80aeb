/*
 * Stand-in for the store's billing service interface (com.android.vending.billing, the AIDL
 * interface of the store app): the members that MainActivity and IabHelper call. The binder is
 * in-process, so asInterface hands back the local object.
 */
package com.android.vending.billing

import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.IInterface

interface IInAppBillingService : IInterface {
    fun isBillingSupported(apiVersion: Int, packageName: String, type: String): Int
    fun getBuyIntent(apiVersion: Int, packageName: String, sku: String, type: String, developerPayload: String?): Bundle
    fun getPurchases(apiVersion: Int, packageName: String, type: String, continuationToken: String?): Bundle

    abstract class Stub : Binder(), IInAppBillingService {
        init {
            attachInterface(this, DESCRIPTOR)
        }

        override fun asBinder(): IBinder = this

        companion object {
            private const val DESCRIPTOR = "com.android.vending.billing.IInAppBillingService"

            /**
             * A binder with no local interface gives null here, unlike AIDL-generated stubs, which
             * wrap it in a proxy.
             */
            fun asInterface(binder: IBinder?) = binder?.queryLocalInterface(DESCRIPTOR) as IInAppBillingService?
        }
    }
}
