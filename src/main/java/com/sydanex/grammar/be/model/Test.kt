/*
 * Holds a Realm-stored question with up to four answer texts, reads the question through
 * AesDecryptor.decrypt, and returns the answers as a shuffled option list.
 */
package com.sydanex.grammar.be.model

import com.sydanex.grammar.be.utils.AesDecryptor
import io.realm.RealmObject
import io.realm.RealmQuery
import io.realm.annotations.Index
import io.realm.annotations.PrimaryKey

open class Test : RealmObject() {

    companion object {
        class TestCatIdQuery(val catId: Int) : (RealmQuery<Test>) -> Unit {
            override fun invoke(query: RealmQuery<Test>) {
                query.equalTo("categoryId", catId)
            }
        }
    }

    @PrimaryKey
    var id: Long = 0

    var categoryId: Long? = null
    @Index
    var question: String? = null
    var answer1: String? = null
    var answer2: String? = null
    var answer3: String? = null
    var answer4: String? = null
    var explanation: String? = null
    var note: String? = null
    var answerKey: String? = null
    var userAnswer: String? = null

    /**
     * Throws if question is null; otherwise the stored text is passed to AesDecryptor.decrypt and
     * its result returned.
     */
    fun getDecodedQuestion(): String {
        return AesDecryptor.decrypt(question!!)
    }

    fun requireAnswer1(): String = answer1!!
    fun requireAnswer2(): String = answer2!!
    fun requireAnswer3(): String = answer3!!
    fun requireAnswer4(): String = answer4!!

    /**
     * Answers 1 to 3 are required and throw when null; answer4 joins only when it is non-null and
     * non-empty, so the list holds three or four entries in a new random order on each call.
     */
    fun getShuffledOptions(): ArrayList<String> {
        val options = arrayListOf(requireAnswer1(), requireAnswer2(), requireAnswer3())
        if (answer4 != null && answer4?.length!! > 0) {
            options.add(requireAnswer4())
        }
        options.shuffle()

        return options
    }
}
