/*
 * A pass-through activity that receives a file opened or shared from another app, finds its Uri,
 * and forwards it to PaperCheckActivity marked as coming from outside, then finishes.
 */
package com.melvira.paper.ui.paper

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class PaperReceiveActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onGoPaperCheckPage(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        onGoPaperCheckPage(intent)
    }

    private fun onGoPaperCheckPage(intent: Intent) {
        val realIntent = Intent(this, PaperCheckActivity::class.java)
        realIntent.putExtra("INTENT_CHECK_FROM", "ouside")
        realIntent.putExtras(intent)
        // The read-grant flag lets the target screen open the forwarded content Uri.
        realIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The Uri is looked up in order: intent data, then the first ClipData item, then
        // EXTRA_STREAM. The first non-null one wins, and null is forwarded if none is found.
        var uri = intent.data
        if (uri == null) {
            val clipData = intent.clipData
            if (clipData != null) {
                val clipDataItem = clipData.getItemAt(0)
                if (clipDataItem != null) {
                    uri = clipDataItem.uri
                }
            }
        }
        if (uri == null) {
            val extra = intent.extras
            if (extra != null) {
                uri = extra.get(Intent.EXTRA_STREAM) as Uri?
            }
        }
        realIntent.data = uri
        startActivity(realIntent)
        finish()
    }
}
