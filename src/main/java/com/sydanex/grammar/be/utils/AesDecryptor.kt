/*
 * A process-wide singleton: each call to init replaces the key kept from the last call.
 */
package com.sydanex.grammar.be.utils

/**
 * Stand-in for the question decoder: it keeps the key it is given but decodes nothing, so the
 * stored question text is handed back unchanged.
 */
object AesDecryptor {
    private var key: String? = null

    fun init(key: String) {
        this.key = key
    }

    fun decrypt(text: String): String = text
}
