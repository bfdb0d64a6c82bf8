package com.melvira.paper

import android.content.Context

/**
 * Application of the Kotlin generation: its classes read the application context as App.CONTEXT.
 */
open class App : PaperApplication() {

    companion object {
        lateinit var CONTEXT: Context
    }

    override fun onCreate() {
        super.onCreate()
        CONTEXT = this
    }
}
