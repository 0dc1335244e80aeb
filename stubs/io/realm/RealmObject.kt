/*
 * Stand-in for Realm's RealmObject (see Realm.kt): converts the fields of a model class from and
 * to the JSON objects of its array.
 */
package io.realm

import org.json.JSONObject
import java.lang.reflect.Field
import java.lang.reflect.Modifier

/**
 * Unlike Realm's, instances are never managed: a change persists only through save() and is not
 * seen by other copies.
 */
abstract class RealmObject {

    internal fun fields(): List<Field> = javaClass.declaredFields
            .filter { !Modifier.isStatic(it.modifiers) && !it.isSynthetic }
            .onEach { it.isAccessible = true }

    internal fun toJson(): JSONObject {
        val json = JSONObject()
        fields().forEach { json.put(it.name, it.get(this) ?: JSONObject.NULL) }
        return json
    }

    internal fun fromJson(json: JSONObject) {
        fields().filter { json.has(it.name) }.forEach {
            val value = json.get(it.name)
            it.set(this, when {
                value == JSONObject.NULL -> null
                it.type == Long::class.java || it.type == java.lang.Long::class.java -> (value as Number).toLong()
                it.type == Int::class.java || it.type == java.lang.Integer::class.java -> (value as Number).toInt()
                else -> value
            })
        }
    }
}
