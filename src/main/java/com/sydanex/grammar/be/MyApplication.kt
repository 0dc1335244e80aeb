/*
 * Runs once at process start to set up crash reporting, the mobile ads SDK, a shared preferences
 * handle that other code reads through the companion, a stored app id, and the default Realm
 * database seeded from a bundled asset. It then calls the two utility initializers.
 */
package com.sydanex.grammar.be

import android.app.Application
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.crashlytics.android.Crashlytics
import com.google.android.gms.ads.MobileAds
import com.sydanex.grammar.be.utils.AesDecryptor
import com.sydanex.grammar.be.utils.AppInitializer
import io.fabric.sdk.android.Fabric
import io.realm.Realm
import io.realm.RealmConfiguration

class MyApplication : Application() {

    companion object {
        /**
         * Assigned in onCreate, so reading it before the Application is created throws
         * UninitializedPropertyAccessException.
         */
        lateinit var sharedPreferences: SharedPreferences
    }

    override fun onCreate() {
        super.onCreate()

        Fabric.with(this, Crashlytics())
        MobileAds.initialize(applicationContext, getString(R.string.app_ads_id))

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        val appId = sharedPreferences.getString("app_id", "")!!
        //add app id if needed
        if (appId.isEmpty() || appId.length != 50)  {
            // Any stored value whose length is not exactly 50, including the empty default, is
            // replaced with the app_id string resource, and apply writes it asynchronously.
            val editor = sharedPreferences.edit()
            editor.putString("app_id", getString(R.string.app_id))
            editor.apply()
        }

        // Realm.init must run before the configuration is built. Realm copies assets.zip as the
        // initial database file only when no Realm file exists yet.
        Realm.init(this)
        val configuration = RealmConfiguration.Builder()
                .assetFile("assets.zip")
                .build()
        Realm.setDefaultConfiguration(configuration)
        AppInitializer.init(this)
        AesDecryptor.init(resources.getString(R.string.dev_url))
    }
}
