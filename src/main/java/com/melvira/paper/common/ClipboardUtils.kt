package com.melvira.paper.common

import android.content.ClipboardManager
import android.content.Context
import com.melvira.paper.App

object ClipboardUtils {
    /**
     * The text of the clipboard's first item, "" when there is none.
     */
    fun getClipboardText(): String {
        val manager = App.CONTEXT.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = manager.primaryClip
        if (clip == null || clip.itemCount == 0) {
            return ""
        }
        return clip.getItemAt(0).coerceToText(App.CONTEXT)?.toString() ?: ""
    }
}
