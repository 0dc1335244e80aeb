/* Stand-in for Realm's annotation (see io/realm/Realm.kt): save() replaces by this field. */
package io.realm.annotations

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class PrimaryKey
