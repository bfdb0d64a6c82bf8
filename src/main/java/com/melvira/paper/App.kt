package com.melvira.paper

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.melvira.paper.manager.PaperPushManager
import com.melvira.paper.model.PushData

/**
 * Application of the Kotlin generation: its classes read the application context as App.CONTEXT,
 * and pushes are handed to the PaperPushManager on the main thread (sendMessage, what 0).
 */
open class App : PaperApplication() {

    companion object {
        lateinit var CONTEXT: Context

        private val mPaperPushManager = PaperPushManager()

        private val mHandler = Handler(Looper.getMainLooper()) { msg ->
            if (msg.what == 0) {
                mPaperPushManager.handlePushData(msg.obj as PushData)
            }
            true
        }

        fun sendMessage(msg: Message) {
            mHandler.sendMessage(msg)
        }
    }

    override fun onCreate() {
        super.onCreate()
        CONTEXT = this
        mPaperPushManager.registerActivityLifecycleCallbacks(this)
    }
}
