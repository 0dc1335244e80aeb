/* Stand-in for Realm's RealmQuery (see Realm.kt): equality filters over one class's objects. */
package io.realm

import org.json.JSONObject

class RealmQuery<T : RealmObject>(private val type: Class<T>) {
    private val conditions = ArrayList<Pair<String, Any?>>()

    fun equalTo(fieldName: String, value: Any?): RealmQuery<T> {
        conditions.add(Pair(fieldName, value))
        return this
    }

    fun findAll(): ArrayList<T> {
        val objects = Realm.read().optJSONArray(type.simpleName)
        val result = ArrayList<T>()
        for (i in 0 until (objects?.length() ?: 0)) {
            val json = objects!!.getJSONObject(i)
            // A misspelt field name makes opt give null, so it matches only a null value, where
            // Realm's equalTo throws.
            if (conditions.all { matches(json.opt(it.first), it.second) }) {
                val item = type.newInstance()
                item.fromJson(json)
                result.add(item)
            }
        }
        return result
    }

    companion object {
        /** Numbers compare by value, so an Int matches a Long field; null matches only null. */
        internal fun matches(stored: Any?, value: Any?): Boolean {
            val actual = if (stored == JSONObject.NULL) null else stored
            if (actual is Number && value is Number) {
                return actual.toDouble() == value.toDouble()
            }
            return actual == value
        }
    }
}
