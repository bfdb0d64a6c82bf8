package com.melvira.paper.manager

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.melvira.paper.App
import com.melvira.paper.R
import com.melvira.paper.common.getStringK
import com.melvira.paper.model.PushData
import com.melvira.paper.ui.home.HomeActivity

object NotificationHelper {

    const val ACTION_PUSH = "com.melvira.paper.notification.PushClick"
    private const val CHANNEL_ID = "10000"
    private const val NOTIFICATION_ID = 100

    fun createNotificationChannel(context: Context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = getStringK(R.string.channel_name)
            val description = getStringK(R.string.channel_description)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(CHANNEL_ID, name, importance)
            channel.description = description

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    fun sendNotification(pushData: PushData) {

        val title = pushData.title ?: getStringK(R.string.notification_default_title)
        val data = pushData.data ?: ""
        val msg = pushData.msg

        Log.i("PaperIntentService", "sendNotification,link=$data")

        val intent = when (pushData.type) {
            1 -> {
                Intent(App.CONTEXT, PaperPushReceiver::class.java).apply {
                    action = ACTION_PUSH
                    putExtra("EXTRA_INTENT_PUSH_LINK", data)
                }
            }
            else -> {
                Intent(App.CONTEXT, HomeActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                }
            }
        }

        // Activity intents need an activity PendingIntent, receiver intents a broadcast one; an
        // existing one is updated so a tap carries this push's link, not an earlier one's
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        val pendingIntent: PendingIntent = if (pushData.type == 1) {
            PendingIntent.getBroadcast(App.CONTEXT, 0, intent, flags)
        } else {
            PendingIntent.getActivity(App.CONTEXT, 0, intent, flags)
        }

        val builder = NotificationCompat.Builder(App.CONTEXT, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(msg)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)

        val notification = builder.build()
        with(NotificationManagerCompat.from(App.CONTEXT)) {
            // notificationId is a unique int for each notification that you must define
            notify(NOTIFICATION_ID, notification)
        }
    }
}
