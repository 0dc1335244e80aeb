/*
 * Small app-wide helpers: trimming text for display, a connectivity check and the two-press exit.
 * The exit state exitPromptTime is shared: showExitPrompt sets it, canExit reads it and init
 * resets it.
 */
package com.sydanex.grammar.be.utils

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.SystemClock
import android.widget.Toast
import com.sydanex.grammar.be.R

object AppInitializer {
    private const val EXIT_INTERVAL = 2000L
    private var exitPromptTime = 0L

    fun init(context: Context) {
        exitPromptTime = 0L
    }

    fun toDisplayText(text: String): String = text.trim()

    fun isOnline(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no network activeNetworkInfo is null, which gives false.
        return manager.activeNetworkInfo?.isConnected == true
    }

    /**
     * True when the back press comes soon after the exit prompt.
     */
    fun canExit(): Boolean = exitPromptTime > 0 && SystemClock.elapsedRealtime() - exitPromptTime < EXIT_INTERVAL

    fun showExitPrompt(activity: Activity) {
        // elapsedRealtime keeps counting through sleep and ignores wall-clock changes; a prompt at
        // 10000 lets a press up to 11999 exit.
        exitPromptTime = SystemClock.elapsedRealtime()
        Toast.makeText(activity, activity.getString(R.string.txt_press_back_again), Toast.LENGTH_SHORT).show()
    }
}
