package com.melvira.paper.manager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.melvira.paper.jump.JumpManager

/**
 * A tap on a push notification (NotificationHelper.ACTION_PUSH) opens its link.
 */
class PaperPushReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        JumpManager.jump(intent.getStringExtra("EXTRA_INTENT_PUSH_LINK"))
    }
}
