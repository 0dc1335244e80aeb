/* Stand-in for Realm's configuration (see Realm.kt): only the seed asset is kept. */
package io.realm

class RealmConfiguration(internal val assetFile: String?) {

    /**
     * Offers only assetFile, unlike Realm's builder.
     */
    class Builder {
        private var assetFile: String? = null

        fun assetFile(assetFile: String): Builder {
            this.assetFile = assetFile
            return this
        }

        fun build() = RealmConfiguration(assetFile)
    }
}
