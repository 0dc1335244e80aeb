/*
 * Shows a list of checked answers in a RecyclerView through ResultAdapter. newInstance fills
 * answers directly on the new instance, and onViewCreated hands answers and showAds to the adapter
 * once, so answers must be set before the view is created. Subclasses change what the adapter gets
 * by overriding showAds.
 */
package com.sydanex.grammar.be.ui.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sydanex.grammar.be.R
import com.sydanex.grammar.be.adapter.ResultAdapter
import com.sydanex.grammar.be.model.AnswerCheck

/**
 * The results of a finished test: the score header and every answer, wrong ones first.
 */
open class ResultFragment : Fragment() {
    protected var answers: List<AnswerCheck> = ArrayList()
    protected open val showAds = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_category, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        // activity!! throws if the fragment is not attached; answers is read here once, so
        // assigning the field later does not reach the adapter.
        recyclerView.adapter = ResultAdapter(activity!!, answers, showAds)
    }

    companion object {
        fun newInstance(answers: List<AnswerCheck>, categoryId: Int): ResultFragment {
            val instance = ResultFragment()
            instance.answers = answers
            return instance
        }
    }
}
