/*
 * Checks what a fresh start shows: the level label, the first category rows as name and progress,
 * and the stored app_id. It then picks Intermediate in the level sheet and checks that the list
 * reloads.
 */
package com.sydanex.grammar.be

import android.preference.PreferenceManager
import android.support.design.widget.BottomSheetDialog
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Jobs 1, 2, 3: the start, the category list of a level and the change of level. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun startShowsBeginnerCategories() {
        val activity = AppRun.start().get()
        val level = activity.findViewById<TextView>(R.id.txtLevel).text
        val rows = AppRun.rows(activity)
        // Printed for the run log only; the asserts below decide the outcome.
        println("Main screen: level $level; categories: ${rows.joinToString("; ")}")

        assertEquals("BEGINNER", level)
        // Only the first three rows are compared, so further beginner rows do not fail it; n/N is
        // the best score over the question count, 0 before any test.
        assertEquals(listOf("Present simple 0/3", "Articles 0/2", "Plural nouns 0/1"), rows.take(3))
        assertEquals(activity.getString(R.string.app_id),
                PreferenceManager.getDefaultSharedPreferences(activity).getString("app_id", ""))
    }

    @Test
    fun levelChoiceShowsItsCategories() {
        val activity = AppRun.start().get()
        activity.findViewById<View>(R.id.btnChangeCategory).performClick()
        // The level picker is a BottomSheetDialog, taken as the latest dialog shown.
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        sheet.findViewById<TextView>(R.id.btnInter)!!.performClick()
        // idle lets the list reload before the rows are read.
        AppRun.idle()

        assertEquals("INTERMEDIATE", activity.findViewById<TextView>(R.id.txtLevel).text)
        // Full equality: exactly these two rows are on screen for Intermediate.
        assertEquals(listOf("Present perfect 0/2", "Conditionals 0/1"), AppRun.rows(activity))
    }
}
