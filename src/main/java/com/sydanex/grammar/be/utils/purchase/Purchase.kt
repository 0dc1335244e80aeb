/*
 * Wraps one reported purchase; sku comes from the JSON's productId, empty when absent.
 */
package com.sydanex.grammar.be.utils.purchase

import org.json.JSONObject

/**
 * A purchase as the billing service reports it: its JSON data and the store's signature of it.
 */
class Purchase(val originalJson: String, val signature: String) {
    val sku: String = JSONObject(originalJson).optString("productId")
}
