package com.melvira.paper

import android.os.Handler
import android.os.Looper

/**
 * Runs work on the main thread.
 */
object MainLooper {
    private val handler = Handler(Looper.getMainLooper())

    fun runOnUiThread(runnable: Runnable) {
        handler.post(runnable)
    }
}
