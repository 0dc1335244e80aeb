/* Stand-in for Realm's annotation (see io/realm/Realm.kt): a marker only, no index is built. */
package io.realm.annotations

@Target(AnnotationTarget.FIELD)
annotation class Index
