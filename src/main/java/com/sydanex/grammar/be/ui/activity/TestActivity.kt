/*
 * Hosts a TestFragment for the category id passed in the catId extra. From the toolbar menu, once
 * the test is finished, it swaps in a TestListFragment of the answered questions. That list holds
 * only answers whose selected value is not empty, sorted by FlagComparator, and it is added to the
 * back stack so back returns to the test. Leaving with back always reports RESULT_OK to the
 * caller.
 */
package com.sydanex.grammar.be.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import com.sydanex.grammar.be.R
import com.sydanex.grammar.be.model.AnswerCheck
import com.sydanex.grammar.be.ui.fragment.TestFragment
import com.sydanex.grammar.be.ui.fragment.TestListFragment

class TestActivity: AppCompatActivity() {
    /**
     * 0 is the fallback when the intent carries no catId extra.
     */
    private var categoryId = 0
    /**
     * Assigned in onCreate before any menu item can be chosen, so onOptionsItemSelected can read
     * it safely.
     */
    private lateinit var testFragment: TestFragment
    companion object {
        /**
         * Kept in the companion, so it is shared by every instance and read only through
         * getSharedValue.
         */
        private var sharedValue = "VNbpHff6xlFtXQ"
        fun getSharedValue() = sharedValue
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test)

        val toolbarTest = findViewById<Toolbar>(R.id.toolbarPracticeTest)
        setSupportActionBar(toolbarTest)

        categoryId = intent.getIntExtra("catId", 0)
        testFragment = TestFragment.newInstance(categoryId)
        supportFragmentManager.beginTransaction()
            .add(R.id.container, testFragment)
            .commit()
    }

    override fun onBackPressed() {
        // setResult runs before super, so the result is already set whenever this press finishes
        // the activity; a press that only pops the list fragment just sets it again.
        val intent = Intent()
        setResult(Activity.RESULT_OK, intent)
        super.onBackPressed()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_test, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            //Back button
            android.R.id.home -> onBackPressed()
            //List the answered questions
            R.id.question_list -> {
                // The list opens only after the test is finished and when at least one answer has
                // a non-empty selection; otherwise the tap does nothing.
                if (testFragment.isFinished()) {
                    val answeredQuestions = testFragment.answers
                        .filter { it.selected != "" }
						.sortedWith(FlagComparator)
                    if (answeredQuestions.isNotEmpty()) {
                        val fragment = TestListFragment()
                        fragment.testList = answeredQuestions
                        supportFragmentManager.beginTransaction()
                            .replace(R.id.container, fragment)
                            .addToBackStack("")
                            .commit()
                    }
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Sorts by isCorrect in Boolean order, where false comes before true, so wrong answers lead
     * the list; for example, [correct, wrong] sorts to [wrong, correct]. Both arguments must be
     * non-null.
     */
    private object FlagComparator: Comparator<AnswerCheck> {
		override fun compare(first: AnswerCheck?, second: AnswerCheck?): Int {
			return first!!.isCorrect().compareTo(second!!.isCorrect())
		}
	}
}
