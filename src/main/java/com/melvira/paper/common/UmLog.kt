/*
 * Forwards analytics events to MobclickAgent with the application context, optionally with string
 * attributes.
 */
package com.melvira.paper.common

import com.melvira.paper.App
import com.umeng.analytics.MobclickAgent

/**
 * Umeng events.
 */
object UmLog {
    fun onEvent(id: String) {
        MobclickAgent.onEvent(App.CONTEXT, id)
    }

    fun onEvent(id: String, map: Map<String, String>) {
        MobclickAgent.onEvent(App.CONTEXT, id, map)
    }
}
