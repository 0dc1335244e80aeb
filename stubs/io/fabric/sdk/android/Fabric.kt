/* Stand-in for Fabric crash reporting (io.fabric, not served): no crash service here. */
package io.fabric.sdk.android

import android.content.Context

object Fabric {
    fun with(context: Context, vararg kits: Any) {}
}
