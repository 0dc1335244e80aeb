/*
 * Reads Category rows from Realm through the query extensions, either all rows with a given
 * subject or the single row with a given id, and supplies a filter that limits Test queries to one
 * category's id.
 */
package com.sydanex.grammar.be.model

import com.vicpin.krealmextensions.query
import com.vicpin.krealmextensions.queryFirst
import io.realm.RealmObject
import io.realm.RealmQuery
import io.realm.annotations.PrimaryKey

open class Category : RealmObject() {

    companion object {
        /**
         * Returns every category whose subject equals the argument, or an empty list when none
         * match.
         */
        fun getCategoriesBySubject(subject: String): List<Category> {
            return Category().query {
                equalTo("subject", subject)
            }
        }

        fun getCategoryById(id: Int): Category? {
            return Category().queryFirst {
                equalTo("id", id)
            }
        }
    }

    @PrimaryKey
    var id: Long = 0

    var timestamp: Long? = null
    var subject: String? = null
    var title: String? = null

    /**
     * Filter for a Test query: keeps rows whose categoryId equals this category's id.
     */
    class CategoryIdQuery(val category: Category) : (RealmQuery<Test>) -> Unit {
        override fun invoke(query: RealmQuery<Test>) {
            query.equalTo("categoryId", category.id)
        }
    }
}
