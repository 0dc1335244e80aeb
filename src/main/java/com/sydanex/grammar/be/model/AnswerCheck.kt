package com.sydanex.grammar.be.model

class AnswerCheck {
    var text: String? = null
    var selected: String? = null
    var expected: String? = null

    /**
     * Return true if answer is corrected
     */
    fun isCorrect(): Boolean {
        // String equality is exact and case-sensitive. Two nulls also count as correct.
        return selected == expected
    }
}
