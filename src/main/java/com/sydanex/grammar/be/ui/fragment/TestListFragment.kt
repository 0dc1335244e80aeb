/*
 * Reuses ResultFragment with showAds off; testList reads and writes the inherited answers, so set
 * it before the view is created.
 */
package com.sydanex.grammar.be.ui.fragment

import com.sydanex.grammar.be.model.AnswerCheck

/**
 * The answered questions of a finished test, without the score header.
 */
class TestListFragment : ResultFragment() {
    override val showAds = false

    var testList: List<AnswerCheck>
        get() = answers
        set(value) {
            answers = value
        }
}
