/*
 * Stand-in for Realm (io.realm): Realm's native library does not load on a desktop JVM. This small
 * working replacement keeps every object in one JSON file in the app's files dir (one array per
 * class simple name, keys = field names), seeded from the configured asset the first time.
 */
package io.realm

import android.content.Context
import org.json.JSONObject
import java.io.File

object Realm {
    private lateinit var context: Context
    private var configuration = RealmConfiguration(null)
    private var data: JSONObject? = null

    fun init(context: Context) {
        this.context = context.applicationContext
        data = null
    }

    fun setDefaultConfiguration(configuration: RealmConfiguration) {
        this.configuration = configuration
    }

    private fun file(): File {
        // Holds JSON text, unlike Realm's binary file of this default name, and is read whole into
        // memory.
        val file = File(context.filesDir, "default.realm")
        val asset = configuration.assetFile
        if (!file.exists() && asset != null) {
            context.assets.open(asset).use { input -> file.outputStream().use { input.copyTo(it) } }
        }
        return file
    }

    /** The stored objects, read from the file once and kept. */
    internal fun read(): JSONObject = data ?: file().let {
        (if (it.exists()) JSONObject(it.readText()) else JSONObject()).also { read -> data = read }
    }

    internal fun write(data: JSONObject) {
        this.data = data
        file().writeText(data.toString())
    }
}
