/*
 * Stand-in for the Kotlin Realm extensions (com.vicpin.krealmextensions, not served): query,
 * queryFirst and save over the Realm replacement in stubs/io/realm.
 */
package com.vicpin.krealmextensions

import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmQuery
import io.realm.annotations.PrimaryKey
import org.json.JSONArray

/** Unmanaged copies of every stored object of this class that matches the query. */
fun <T : RealmObject> T.query(query: RealmQuery<T>.() -> Unit): List<T> {
    val realmQuery = RealmQuery(javaClass)
    realmQuery.query()
    return realmQuery.findAll()
}

fun <T : RealmObject> T.queryFirst(query: RealmQuery<T>.() -> Unit): T? = query(query).firstOrNull()

/** Replaces the stored object with the same primary key, or adds it, and writes the file. */
fun <T : RealmObject> T.save() {
    val data = Realm.read()
    val objects = data.optJSONArray(javaClass.simpleName) ?: JSONArray()
    // A class without a @PrimaryKey field throws NoSuchElementException here, where the library's
    // save still inserts it.
    val key = fields().first { it.isAnnotationPresent(PrimaryKey::class.java) }
    val json = toJson()
    var index = objects.length()
    for (i in 0 until objects.length()) {
        if (RealmQuery.matches(objects.getJSONObject(i).opt(key.name), json.opt(key.name))) index = i
    }
    objects.put(index, json)
    data.put(javaClass.simpleName, objects)
    Realm.write(data)
}
