/*
 * Takes the first category's test through the UI and checks the screen, the verdicts and the
 * stored best score. card finds the shown answer cards by looking the displayed question up in the
 * Realm Test table and matching its keyed answer. takeTest opens TestActivity from the main list,
 * clicks one card per question with a 2000 ms wait so the next question appears, runs an optional
 * check, then closes the screen and feeds its result back to MainActivity.
 */
package com.sydanex.grammar.be

import android.app.Activity
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.sydanex.grammar.be.adapter.ResultAdapter
import com.sydanex.grammar.be.model.AnswerCheck
import com.sydanex.grammar.be.model.Category
import com.sydanex.grammar.be.model.Test
import com.sydanex.grammar.be.ui.activity.MainActivity
import com.sydanex.grammar.be.ui.activity.TestActivity
import com.sydanex.grammar.be.ui.fragment.TestListFragment
import com.vicpin.krealmextensions.query
import com.vicpin.krealmextensions.queryFirst
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Jobs 4, 5, 6, 7: taking a test, its results and review list, and the best score. */
@RunWith(RobolectricTestRunner::class)
class TestFlowTest {
    private val cards = listOf(R.id.btnA, R.id.btnB, R.id.btnC, R.id.btnD)

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun color(id: Int) = ContextCompat.getColor(AppRun.app, id)

    /** The card that holds the keyed answer of the shown question, or another one. */
    private fun card(screen: TestActivity, right: Boolean): CardView {
        val question = text(screen, R.id.txtQuestion)
        // The shown question must equal the stored text exactly, or queryFirst gives null and !!
        // throws.
        val test = Test().queryFirst { equalTo("question", question) }!!
        val answers = listOf(test.answer1, test.answer2, test.answer3, test.answer4)
        val shown = cards.map { screen.findViewById<CardView>(it) }.filter { it.visibility == View.VISIBLE }
        // Empty or null answers hide their card, so the visible count equals the filled answers.
        assertEquals(answers.count { !it.isNullOrEmpty() }, shown.size)
        // The key letter indexes the four answers, so key C gives index 2, answer3; with right
        // false the first card whose text differs is taken.
        return shown.first { ((it.getChildAt(0) as TextView).text == answers["ABCD".indexOf(test.answerKey!!)]) == right }
    }

    /** Opens the first category's test from the main screen, answers each question and returns. */
    private fun takeTest(main: MainActivity, rights: List<Boolean>, check: (ActivityController<TestActivity>) -> Unit = {}) {
        main.findViewById<RecyclerView>(R.id.recycler_view).getChildAt(0).findViewById<View>(R.id.btnItem).performClick()
        val started = shadowOf(main).nextStartedActivityForResult
        val controller = Robolectric.buildActivity(TestActivity::class.java, started.intent).setup()
        AppRun.idle()
        val screen = controller.get()
        rights.forEach {
            card(screen, it).performClick()
            // 2000 ms is the wait before the test screen moves on, which the check below pins to
            // the millisecond.
            AppRun.idle(2000)
        }
        check(controller)
        // Back, then the full teardown, then the result is delivered by hand, since Robolectric
        // does not return it from the finished activity; the main list refreshes in the next idle.
        screen.onBackPressed()
        controller.pause().stop().destroy()
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, Intent())
        AppRun.idle()
    }

    @org.junit.Test
    fun testShowsQuestionsColoursAnswersAndResults() {
        val main = AppRun.start().get()
        // An empty list means takeTest clicks nothing itself; the check lambda answers all three
        // questions.
        takeTest(main, listOf()) { controller ->
            val screen = controller.get()
            assertEquals("1/3", text(screen, R.id.txtQuesNumber))
            val wrong = card(screen, false)
            val chosen = (wrong.getChildAt(0) as TextView).text
            // A wrong pick colours that card red, and the next click on the same question changes
            // nothing: the keyed card stays white.
            wrong.performClick()
            card(screen, true).performClick()
            assertEquals(color(R.color.red), wrong.cardBackgroundColor.defaultColor)
            assertEquals(color(R.color.white), card(screen, true).cardBackgroundColor.defaultColor)
            // 1999 ms keeps the first question and one more ms moves to the second, so the delay
            // is exactly 2000.
            AppRun.idle(1999)
            assertEquals("1/3", text(screen, R.id.txtQuesNumber))
            AppRun.idle(1)
            assertEquals("2/3", text(screen, R.id.txtQuesNumber))
            val right = card(screen, true)
            right.performClick()
            assertEquals(color(R.color.green), right.cardBackgroundColor.defaultColor)
            // Pausing and resuming mid-delay must not lose the pending move to question 3.
            controller.pause().resume()
            AppRun.idle(2000)
            assertEquals("3/3", text(screen, R.id.txtQuesNumber))
            card(screen, true).performClick()
            AppRun.idle(2000)

            // 2 right of 3 gives Passed and 2/3.
            assertEquals("Passed", text(screen, R.id.txtResult))
            assertEquals("2/3", text(screen, R.id.txtProgress))
            // Child 1 is the first row after the score header, under the Wrong answers header.
            val firstRow = screen.findViewById<RecyclerView>(R.id.recycler_view).getChildAt(1)
            assertEquals("Wrong answers", firstRow.findViewById<TextView>(R.id.txtHeader).text)
            assertEquals(screen.getString(R.string.your_choose, chosen),
                    firstRow.findViewById<TextView>(R.id.txtUserAns).text.toString())

            // The question_list menu swaps in TestListFragment, whose view has the result header
            // hidden.
            shadowOf(screen).clickMenuItem(R.id.question_list)
            AppRun.idle()
            assertTrue(screen.supportFragmentManager.findFragmentById(R.id.container) is TestListFragment)
            assertEquals(View.GONE, screen.findViewById<View>(R.id.headerResult).visibility)
        }
        // The best score, 2 of 3, now shows on the main list.
        assertEquals("Present simple 2/3", AppRun.rows(main)[0])

        // A lower score, 1 of 3, leaves the stored 2/3; a full score then replaces it.
        takeTest(main, listOf(false, false, true))
        assertEquals("Present simple 2/3", AppRun.rows(main)[0])
        takeTest(main, listOf(true, true, true))
        assertEquals("Present simple 3/3", AppRun.rows(main)[0])
    }

    @org.junit.Test
    fun resultVerdictsFollowThePassMark() {
        // Builds total answers, the first rights of them matching, and reads the verdict from a
        // header row made directly with view type 0.
        fun verdict(rights: Int, total: Int): String {
            val answers = (1..total).map { i ->
                AnswerCheck().apply { text = "q$i"; selected = "a"; expected = if (i <= rights) "a" else "b" }
            }
            val header = ResultAdapter(AppRun.app, answers, true).onCreateViewHolder(FrameLayout(AppRun.app), 0).itemView
            return header.findViewById<TextView>(R.id.txtResult).text.toString()
        }
        // 10/10 gives Perfect!, 7/10 Passed and 6/10 Failed, so passing needs more than 6 and at
        // most 7 of 10 right.
        assertEquals("Perfect!", verdict(10, 10))
        assertEquals("Passed", verdict(7, 10))
        assertEquals("Failed", verdict(6, 10))
        val rows = listOf("", "a").map { AnswerCheck().apply { text = "q"; selected = it; expected = "a" } }
        assertEquals(3, ResultAdapter(AppRun.app, rows, true).itemCount)
    }

    @org.junit.Test
    fun categoryFiltersSelectItsQuestions() {
        AppRun.start()
        // Both queries, by category object and by id 1, must find the category's three questions,
        // matching the 0/3 row.
        assertEquals(3, Test().query(Category.CategoryIdQuery(Category.getCategoryById(1)!!)).size)
        assertEquals(3, Test().query(Test.Companion.TestCatIdQuery(1)).size)
    }
}
