package com.melvira.paper.manager

import android.app.IntentService
import android.content.Intent
import android.os.Message
import android.util.Log
import com.google.gson.Gson
import com.melvira.paper.App
import com.melvira.paper.model.PushData

/**
 * Runs on the IntentService worker thread. It parses the "pushData" extra as JSON into a PushData
 * and passes it to App.sendMessage as a Message with what 0.
 */
class PushIntentService : IntentService("PushIntentService") {

    override fun onHandleIntent(intent: Intent?) {
        try {
            val dataString = intent?.getStringExtra("pushData")
            Log.i("PushIntentService", "data=$dataString")

            // Gson returns null for a null string, so reading pushData.data then throws. That case
            // and any parse error are caught below and only logged.
            val pushData = Gson().fromJson(dataString, PushData::class.java)
            Log.i("PaperIntentService", "onReceiveMessageData,pushData=${pushData.data}")

            val message = Message()
            message.obj = pushData
            message.what = 0
            App.sendMessage(message)

        } catch (e: Exception) {
            Log.e("PaperIntentService", e.message, e)
        }
    }
}
