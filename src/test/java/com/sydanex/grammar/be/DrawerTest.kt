/*
 * Checks the drawer actions, the promoted-apps list and the back-press sequence on MainActivity.
 * Actions are fired through the NavigationView menu by select, and opened takes the next intent
 * Robolectric recorded instead of launching it, so each check consumes one started activity in
 * order. goOffline removes the active network so connectivity checks see none.
 */
package com.sydanex.grammar.be

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.Uri
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.sydanex.grammar.be.ui.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Jobs 8, 9, 10: rate, share, data policy, the promoted apps and back to exit. */
@RunWith(RobolectricTestRunner::class)
class DrawerTest {
    private val store = "https://play.google.com/store/apps/details?id=com.sydanex.grammar.be"

    private fun select(activity: MainActivity, id: Int) {
        activity.findViewById<NavigationView>(R.id.navigationMain).menu.performIdentifierAction(id, 0)
    }

    /**
     * nextStartedActivity removes the intent it returns, and gives null when nothing was started.
     */
    private fun opened(activity: MainActivity) = shadowOf(activity).nextStartedActivity

    private fun goOffline() {
        val manager = AppRun.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network makes activeNetworkInfo null, which counts as offline.
        shadowOf(manager).setActiveNetworkInfo(null)
    }

    @Test
    fun rateShareAndPolicyOpenTheirPages() {
        val activity = AppRun.start().get()
        select(activity, R.id.action_rate)
        // With activity checks off, Robolectric records the market intent without needing a
        // handler for it.
        assertEquals(Uri.parse("market://details?id=com.sydanex.grammar.be"), opened(activity).data)

        // Without a store app the market page fails and the web page opens.
        shadowOf(AppRun.app).checkActivities(true)
        val web = Intent(Intent.ACTION_VIEW, Uri.parse(store))
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } }
        // The resolver is registered only for the web intent's action and URI; the market intent
        // still has no handler.
        shadowOf(AppRun.app.packageManager).addResolveInfoForIntent(web, browser)
        select(activity, R.id.action_rate)
        assertEquals(Uri.parse(store), opened(activity).data)
        // Turning checks off again keeps later actions from needing resolvers.
        shadowOf(AppRun.app).checkActivities(false)

        select(activity, R.id.action_share_app)
        val chooser = opened(activity)
        // Sharing wraps a text intent in a chooser; the link sits in the inner intent's
        // EXTRA_TEXT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(store, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))

        select(activity, R.id.action_data_policy)
        assertEquals(Uri.parse(activity.getString(R.string.policy_page)), opened(activity).data)
    }

    @Test
    fun promotedAppsOpenTheirStorePages() {
        val activity = AppRun.start().get()
        val apps = activity.findViewById<RecyclerView>(R.id.rcvMoreApp)
        val names = (0 until apps.childCount).map { apps.getChildAt(it).findViewById<TextView>(R.id.tvAppName) }
        // childCount counts laid-out rows, so all five must fit on screen.
        assertEquals(5, names.size)
        // Only the last row's name is bold; a null typeface counts as not bold.
        assertEquals(listOf(false, false, false, false, true), names.map { it.typeface?.style == Typeface.BOLD })

        apps.getChildAt(0).performClick()
        assertEquals(Uri.parse("market://details?id=" + activity.getString(R.string.package_ielts_vocab)), opened(activity).data)
        apps.getChildAt(4).performClick()
        assertEquals(Uri.parse(activity.getString(R.string.dev_page)), opened(activity).data)

        goOffline()
        // Offline, both the promoted app and Rate show a toast instead of starting anything, so no
        // intent is queued and two toasts have been shown.
        apps.getChildAt(1).performClick()
        select(activity, R.id.action_rate)
        assertNull(opened(activity))
        assertEquals(2, ShadowToast.shownToastCount())
        assertEquals(activity.getString(R.string.txt_check_internet), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun backClosesTheDrawerThenPromptsThenExits() {
        val activity = AppRun.start().get()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawerMain)
        // false opens it without animation, so it is open at once.
        drawer.openDrawer(GravityCompat.START, false)
        activity.onBackPressed()
        // Back with the drawer open closes it and shows no exit prompt.
        AppRun.idle(1000)
        // A frame drives the drawer's closing slide to its end.
        activity.window.decorView.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)))
        AppRun.idle()
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        assertEquals(0, ShadowToast.shownToastCount())

        // The first back after closing shows the prompt toast.
        activity.onBackPressed()
        // 3000 ms passes the 2000 ms window, so the next press counts as a first press again and
        // shows a second toast.
        AppRun.idle(3000)
        activity.onBackPressed()
        assertEquals(2, ShadowToast.shownToastCount())
        assertFalse(activity.isFinishing)
        // 1000 ms later is inside the second prompt's window, so this press finishes.
        AppRun.idle(1000)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
