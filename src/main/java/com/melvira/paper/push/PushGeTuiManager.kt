/*
 * Sets up Getui push with the app's own service classes and binds a user id to this device as an
 * alias.
 */
package com.melvira.paper.push

import android.content.Context
import com.igexin.sdk.PushManager
import com.melvira.paper.ui.service.PaperIntentService
import com.melvira.paper.ui.service.PaperPushService

fun initPush(context: Context) {
    // SDK初始化, 需要自定义PushService
    PushManager.getInstance().initialize(context, PaperPushService::class.java)
    // 注册自定义IntentService
    PushManager.getInstance().registerPushIntentService(context, PaperIntentService::class.java);
}

/**
 * Passes uid through unchanged as the alias string.
 */
fun bindPushAlias(context: Context, uid: String) {
    PushManager.getInstance().bindAlias(context, uid)
}
