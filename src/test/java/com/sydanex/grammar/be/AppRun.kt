/*
 * Shared by the test classes: start returns a set-up controller with the main looper drained. idle
 * advances the paused looper's clock so delayed posts run, and rows reads the category rows as
 * name and progress.
 */
package com.sydanex.grammar.be

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.android.vending.billing.StoreBillingService
import com.sydanex.grammar.be.ui.activity.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * A run of the app under Robolectric, its host here. As the host's part it registers the store's
 * billing stand-in for the bind intent, then opens the launcher activity that the manifest names,
 * after MyApplication has started.
 */
object AppRun {
    val app: Application get() = RuntimeEnvironment.getApplication()

    fun start(): ActivityController<MainActivity> {
        val bind = Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending")
        // The intent matches the one IabHelper.startSetup binds, action and package, so the app's
        // billing setup reaches StoreBillingService.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                ComponentName("com.android.vending", "BillingService"), StoreBillingService(app))
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(launcher.component!!.className) as Class<MainActivity>
        // setup runs the activity through create, start, resume and visible; idle then runs what
        // was posted to the main looper meanwhile.
        val controller = Robolectric.buildActivity(screen, launcher).setup()
        idle()
        return controller
    }

    /**
     * 0 runs only tasks already due; a larger value moves the clock, so idle(2000) fires delays up
     * to 2000 ms.
     */
    fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** The shown category rows as "name n/N". */
    fun rows(activity: MainActivity): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // childCount covers only laid-out children, so rows scrolled off screen are left out.
        return (0 until list.childCount).map { list.getChildAt(it) }.map {
            "${it.findViewById<TextView>(R.id.txtName).text} ${it.findViewById<TextView>(R.id.txtProgress).text}"
        }
    }
}
