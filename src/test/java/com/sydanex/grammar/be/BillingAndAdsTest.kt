/*
 * Drives the remove-ads purchase and the ad requests through the real MainActivity and
 * TestActivity. StoreBillingService.ownedSkus is static state shared across tests, so each test
 * adds the owned sku it needs and sellNothing empties it afterwards. The hide_ad preference, read
 * by adsRemoved, is the outcome each billing check looks at.
 */
package com.sydanex.grammar.be

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.preference.PreferenceManager
import android.support.design.widget.NavigationView
import android.support.v7.widget.RecyclerView
import android.view.View
import com.android.vending.billing.StoreBillingService
import com.sydanex.grammar.be.ui.activity.MainActivity
import com.sydanex.grammar.be.ui.activity.TestActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog

/** Jobs 11, 12: removing ads through billing, and the ads themselves. */
@RunWith(RobolectricTestRunner::class)
class BillingAndAdsTest {
    private val removeAdsSku = "com.sydanex.grammar.be.removeads"

    /**
     * Reads the same flag as PurchaseUtils.hasRemoveAds, false when unset.
     */
    private fun adsRemoved() = PreferenceManager.getDefaultSharedPreferences(AppRun.app).getBoolean("hide_ad", false)

    private fun removeAdsItem(activity: MainActivity) =
        activity.findViewById<NavigationView>(R.id.navigationMain).menu.findItem(R.id.action_remove_ads)

    /** Picks Remove ads in the drawer and returns the purchase flow's result as the store sends it. */
    private fun purchase(activity: MainActivity, result: Intent) {
        activity.findViewById<NavigationView>(R.id.navigationMain).menu.performIdentifierAction(R.id.action_remove_ads, 0)
        AppRun.idle()
        // The last intent-sender request is the buy intent IabHelper started, so its request code
        // is the one handleActivityResult accepts.
        val request = shadowOf(activity).lastIntentSenderRequest
        // RESULT_OK is sent every time; the extras alone decide the outcome.
        shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, result)
    }

    /**
     * Without this the owned sku would carry into later tests in the same process.
     */
    @After
    fun sellNothing() = StoreBillingService.ownedSkus.clear()

    @Test
    fun ownedPurchaseFoundAtStartRemovesAds() {
        val unpaid = AppRun.start().get()
        assertTrue(removeAdsItem(unpaid).isVisible)
        assertFalse(adsRemoved())

        StoreBillingService.ownedSkus.add(removeAdsSku)
        // A second start with the sku owned: the test expects start-up to store hide_ad and show a
        // thank-you dialog whose positive button finishes the activity.
        val activity = AppRun.start().get()
        assertTrue(adsRemoved())
        val thanks = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(activity.getString(R.string.title_remove_ads), shadowOf(thanks).title)
        thanks.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppRun.idle()
        assertTrue(activity.isFinishing)

        // A third start, with the flag now set, hides the menu item.
        assertFalse(removeAdsItem(AppRun.start().get()).isVisible)
    }

    @Test
    fun purchaseResultsAreCheckedBeforeAdsGo() {
        val activity = AppRun.start().get()
        // Code 0 with a signature that does not verify against the app key: handleActivityResult
        // reports -1003, so hide_ad stays false.
        purchase(activity, Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"$removeAdsSku\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl"))
        assertFalse(adsRemoved())

        // Code 7 under RESULT_OK is passed through as 7; the test expects already owned to remove
        // ads.
        purchase(activity, Intent().putExtra("RESPONSE_CODE", 7))
        assertTrue(adsRemoved())
    }

    /** The ad places of the category list (row 6) and the test screen, as their loads are logged. */
    private fun requestedAds(): List<String> {
        // Clearing the log first keeps only this run's loads.
        ShadowLog.reset()
        val activity = AppRun.start().get()
        // scrollToPosition is 0-based, so 5 brings the sixth row into layout and its load gets
        // logged.
        activity.findViewById<RecyclerView>(R.id.recycler_view).scrollToPosition(5)
        AppRun.idle()
        // Child 0 is the first row on screen after the scroll; its click starts TestActivity for a
        // result, built by hand next because Robolectric only records the intent.
        activity.findViewById<RecyclerView>(R.id.recycler_view).getChildAt(0).findViewById<View>(R.id.btnItem).performClick()
        Robolectric.buildActivity(TestActivity::class.java, shadowOf(activity).nextStartedActivityForResult.intent).setup()
        AppRun.idle()
        // Each message under tag Ads names a network and a place, such as Facebook load fb_list.
        return ShadowLog.getLogsForTag("Ads").map { it.msg }
    }

    @Test
    fun adsAreRequestedUntilRemoved() {
        val requested = requestedAds()
        // containsAll rather than equality, so further loads such as popups do not fail this
        // check.
        assertTrue(requested.toString(), requested.containsAll(listOf("Facebook load fb_list",
                "AdMob load ${AppRun.app.getString(R.string.adsGg_ListTestFragment)}", "Facebook load fb_test")))

        // apply updates the in-memory preferences at once, so the next start already sees the
        // flag.
        PreferenceManager.getDefaultSharedPreferences(AppRun.app).edit().putBoolean("hide_ad", true).apply()
        val popups = listOf(R.string.adsFb_Popup, R.string.adsGg_Popup).map { AppRun.app.getString(it) }
        // With ads removed, every logged load other than the two popup ids must be gone, leaving
        // the filtered list empty.
        assertEquals(listOf<String>(), requestedAds().filter { ad -> popups.none { ad.endsWith(it) } })
    }
}
