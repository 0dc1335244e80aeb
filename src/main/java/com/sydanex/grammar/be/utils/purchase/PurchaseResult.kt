/*
 * Wraps one billing or helper response code; only 0 counts as success.
 */
package com.sydanex.grammar.be.utils.purchase

class PurchaseResult(private val response: Int) {
    val isSuccess get() = response == IabHelper.BILLING_RESPONSE_RESULT_OK
    val isFailure get() = !isSuccess

    fun responseCode() = response
}
