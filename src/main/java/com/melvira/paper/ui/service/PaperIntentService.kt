/*
 * Handles the push SDK's callbacks. Pass-through payloads are turned into a string and forwarded
 * as a "pushData" extra to a service in this app. Arrived notifications, clicks and the client id
 * are only logged, while online state, command results and the service pid are ignored.
 */
package com.melvira.paper.ui.service

import android.content.Context
import android.content.Intent
import android.util.Log
import com.igexin.sdk.GTIntentService
import com.igexin.sdk.message.GTCmdMessage
import com.igexin.sdk.message.GTNotificationMessage
import com.igexin.sdk.message.GTTransmitMessage

/**
 * 透传消息接收service
 */
class PaperIntentService : GTIntentService() {

    companion object {
        const val TAG = "PaperIntentService"
    }

    /**
     * 接收透传消息
     */
    override fun onReceiveMessageData(context: Context, msg: GTTransmitMessage) {
        Log.i(TAG, "taskId=" + msg.taskId)
        // A null payload returns early, so nothing is logged or forwarded.
        val bytes =
            msg.payload ?: return
        // Decoded with the platform default charset, which is UTF-8 on Android.
        val result = String(bytes)
        Log.i(TAG, "result=$result")
        //透传消息转交给推送处理服务
        val intent =
            Intent("com.melvira.paper.manager.push.service.action")
        // Restricting the implicit intent to this package lets startService accept it, because
        // Android 5.0 and later reject implicit service intents.
        intent.setPackage(this.packageName)
        intent.putExtra("pushData", result)
        context.startService(intent)
    }

    /**
     * 接收cid
     */
    override fun onReceiveClientId(context: Context, clientid: String) {
        Log.e(TAG, "onReceiveClientId -> clientid = $clientid")
    }

    /**
     * 接收在线状态
     * @param online true 在线， false 离线
     */
    override fun onReceiveOnlineState(
        context: Context,
        online: Boolean
    ) {
    }

    override fun onReceiveCommandResult(
        context: Context,
        cmdMessage: GTCmdMessage
    ) {
    }

    /**
     * 通知到达
     */
    override fun onNotificationMessageArrived(
        context: Context,
        msg: GTNotificationMessage
    ) {
        Log.i(TAG, "taskId=" + msg.taskId + ", content=" + msg.content)
    }

    /**
     * 通知点击
     */
    override fun onNotificationMessageClicked(
        context: Context,
        msg: GTNotificationMessage
    ) {
        Log.i(TAG, "MessageClicked")
    }

    override fun onReceiveServicePid(context: Context, pid: Int) {}


}
