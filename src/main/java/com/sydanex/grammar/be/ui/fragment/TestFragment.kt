/*
 * Runs one quiz over a category's Test records, one question at a time. newInstance queries the
 * records, clears each userAnswer and shuffles them. Each tap records an AnswerCheck, colours the
 * tapped card green or red and advances currentIndex. After 2000 ms it shows either the next
 * question or ResultFragment with the answers sorted by correctness. answerable blocks taps until
 * the next question appears; onPause removes the pending switch and saves a higher correct count
 * into the category's timestamp, and onResume posts the switch again.
 */
package com.sydanex.grammar.be.ui.fragment

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.CardView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import butterknife.ButterKnife
import butterknife.OnClick
import com.facebook.ads.NativeBannerAd
import com.sydanex.grammar.be.R
import com.sydanex.grammar.be.model.AnswerCheck
import com.sydanex.grammar.be.model.Category
import com.sydanex.grammar.be.model.Test
import com.sydanex.grammar.be.utils.AdManager
import com.sydanex.grammar.be.utils.AppInitializer
import com.vicpin.krealmextensions.query
import com.vicpin.krealmextensions.save

class TestFragment : Fragment() {
    /**
     * Filled only by newInstance; left empty, onViewCreated goes straight to the results.
     */
    private var questions: List<Test> = ArrayList()
    private var categoryId = 0
    /**
     * Advanced as soon as an answer is tapped, so by the time a delayed task runs it already
     * points at the next question.
     */
    private var currentIndex = 0
    private var answerable = true
    var answers = ArrayList<AnswerCheck>()

    /**
     * Both handlers post to the looper of the thread that constructs the fragment.
     */
    private val finishHandler = Handler()
    private val nextHandler = Handler()
    private var nextQuestionTask: Runnable? = null
    private var finishTask: Runnable? = null

    // Views looked up by id, kept until the view is destroyed
    private var viewCache: HashMap<Int, View?>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_test, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Binds btnAnsClick to the four answer cards.
        ButterKnife.bind(this, view)

        val actionBar = (activity as AppCompatActivity).supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.title = Category.getCategoryById(categoryId)?.subject
        // A view recreated after the last answer skips straight to the results.
        if (currentIndex < questions.size) {
            showQuestion(questions[currentIndex])
            try {
                val container = findCachedView(R.id.adsTestContainer) as CardView
                // A banner ad is requested only for an empty container and a user who is not
                // ad-free.
                if (container.childCount == 0) {
                    val context: Context = activity!!
                    if (!AdManager.isAdFree(context)) {
                        val nativeBannerAd = NativeBannerAd(context, context.getString(R.string.adsFb_TestFragment))
                        nativeBannerAd.setAdListener(AdManager.BannerAdListener(context, container, nativeBannerAd))
                        nativeBannerAd.loadAd()
                    }
                }
            } catch (e: Exception) {
                Log.e("BE", e.message)
            }
        } else {
            showResultFragment()
        }
    }

    /**
     * Card D is reset too, even when bindQuestion hides it.
     */
    private fun resetAnswerButtonColors() {
        (findCachedView(R.id.btnA) as CardView).setCardBackgroundColor(ContextCompat.getColor(activity!!, R.color.white))
        (findCachedView(R.id.btnB) as CardView).setCardBackgroundColor(ContextCompat.getColor(activity!!, R.color.white))
        (findCachedView(R.id.btnC) as CardView).setCardBackgroundColor(ContextCompat.getColor(activity!!, R.color.white))
        (findCachedView(R.id.btnD) as CardView).setCardBackgroundColor(ContextCompat.getColor(activity!!, R.color.white))
    }

    private fun showQuestion(test: Test) {
        answerable = true
        resetAnswerButtonColors()
        bindQuestion(test)
    }

    private fun bindQuestion(test: Test) {
        (findCachedView(R.id.txtQuesNumber) as TextView?)?.text = getString(R.string.txt_progress, currentIndex + 1, questions.size)
        // The pattern is a literal backslash, "n" and a space, not a newline character.
        val question = test.getDecodedQuestion().replace("\\n ", System.getProperty("line.separator"))
        (findCachedView(R.id.txtQuestion) as TextView?)?.text = AppInitializer.toDisplayText(question)
        // Options may come in any order, so the answer is read from the tapped card's text rather
        // than its position. At least three options are needed.
        val options = test.getShuffledOptions()
        (findCachedView(R.id.txtA) as TextView?)?.text = options[0]
        (findCachedView(R.id.txtB) as TextView?)?.text = options[1]
        (findCachedView(R.id.txtC) as TextView?)?.text = options[2]
        if (options.size > 3) {
            (findCachedView(R.id.txtD) as TextView?)?.text = options[3]
            (findCachedView(R.id.btnD) as CardView?)?.visibility = View.VISIBLE
        } else {
            (findCachedView(R.id.btnD) as CardView?)?.visibility = View.GONE
        }
    }

    @OnClick(R.id.btnA, R.id.btnB, R.id.btnC, R.id.btnD)
    fun btnAnsClick(view: View) {
        if (answerable) {
            answerable = false
            val test = questions[currentIndex]
            val answerCheck = AnswerCheck()
            answerCheck.text = test.getDecodedQuestion()

            // "expected" holds the option text named by answerKey. An unrecognised key gives an
            // empty string.
            answerCheck.expected = when (test.answerKey) {
                "A" -> test.requireAnswer1()
                "B" -> test.requireAnswer2()
                "C" -> test.requireAnswer3()
                "D" -> test.requireAnswer4()
                else -> ""
            }

            // The tapped card's first child must be its option TextView, whose text is recorded as
            // "selected".
            answerCheck.selected = ((view as ViewGroup).getChildAt(0) as TextView).text.toString()
            answers.add(answerCheck)
            if (answerCheck.isCorrect()) {
                (view as CardView).setCardBackgroundColor(ContextCompat.getColor(activity!!, R.color.green))
            } else {
                (view as CardView).setCardBackgroundColor(ContextCompat.getColor(activity!!, R.color.red))
            }

            // Example: with 10 questions, answering the tenth moves currentIndex from 9 to 10,
            // which equals the size, so the finish task is posted.
            currentIndex++
            if (currentIndex == questions.size) {
                finishTask = Runnable {
                    showResultFragment()
                }
                // The 2000 ms delay keeps the answer colour visible before the screen changes.
                finishHandler.postDelayed(finishTask, 2000)
            } else {
                nextQuestionTask = Runnable {
                    // Reads currentIndex when it runs, after the increment above.
                    showQuestion(questions[currentIndex])
                }
                nextHandler.postDelayed(nextQuestionTask, 2000)
            }
        }
    }

    private fun showResultFragment() {
        // Sorts the list in place, so the answers field is reordered as well.
        answers.sortWith(CorrectnessComparator)
        fragmentManager?.beginTransaction()?.replace(R.id.container, ResultFragment.newInstance(answers, categoryId))?.commit()
    }

    object CorrectnessComparator : Comparator<AnswerCheck> {
        override fun compare(first: AnswerCheck, second: AnswerCheck): Int {
            // Booleans order false before true, so wrong answers come first. sortWith is stable,
            // so each group keeps its answering order.
            return first.isCorrect().compareTo(second.isCorrect())
        }
    }

    /**
     * True once every question is answered.
     */
    fun isFinished() = currentIndex == questions.size

    private fun countCorrect(): Int {
        // Compares the stored texts directly, e.g. 7 matching answers out of 10 give 7.
        return answers.count { it.selected == it.expected }
    }

    companion object Factory {
        fun newInstance(categoryId: Int): TestFragment {
            val instance = TestFragment()
            instance.categoryId = categoryId
            // Queries the records when the instance is built, so the question set is fixed before
            // any view exists.
            val query = Test().query {
                equalTo("categoryId", categoryId)
            }
            query.forEach { it.userAnswer = "" }
            val questions = query.toMutableList()
            // Shuffled per instance, so each new test gets a fresh question order.
            questions.shuffle()
            instance.questions = questions
            return instance
        }
    }

    override fun onPause() {
        // Pending delayed tasks are removed so that neither a next question nor the results switch
        // runs while paused; onResume posts the pending one again.
        finishTask?.let {
            finishHandler.removeCallbacks(it)
        }
        nextQuestionTask?.let {
            nextHandler.removeCallbacks(it)
        }

        // The category's timestamp field holds the best correct count. Example: stored 5 and 7 now
        // correct saves 7; 4 correct leaves it unchanged.
        if (answers.size != 0) {
            val category = Category.getCategoryById(categoryId)
            if (countCorrect().toLong() > category?.timestamp!!) {
                category.timestamp = countCorrect().toLong()
                category.save()
            }
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // An answered question whose switch onPause removed gets it again, so the test goes on.
        if (!answerable) {
            // The reposted task waits a full 2000 ms again, not just the time remaining before the
            // pause.
            if (isFinished()) finishHandler.postDelayed(finishTask, 2000)
            else nextHandler.postDelayed(nextQuestionTask, 2000)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache?.clear()
    }

    /**
     * Caches lookups like CategoryFragment's version, and returns null once the view is gone.
     */
    private fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var found = viewCache!![id]
        if (found == null) {
            val root = view ?: return null
            found = root.findViewById(id)
            viewCache!![id] = found
        }
        return found
    }
}
