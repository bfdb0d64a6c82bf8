/*
 * Resource lookups and toasts through App.CONTEXT, as top-level functions and Int extensions, so
 * they need no Context at hand but work only after App.onCreate has set CONTEXT.
 */
package com.melvira.paper.common

import android.graphics.Color
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import app.util.ToastUtil
import com.melvira.paper.App

fun getStringK(@StringRes id: Int, vararg args: Any): String = App.CONTEXT.getString(id, *args)

fun Int.getStringK(): String = App.CONTEXT.getString(this)

fun getColorK(@ColorRes id: Int): Int = ContextCompat.getColor(App.CONTEXT, id)

/**
 * Without the separate JVM name this extension would clash with getColorK(id) above, since both
 * compile to a static method taking one int.
 */
@JvmName("getColorOf")
fun Int.getColorK(): Int = ContextCompat.getColor(App.CONTEXT, this)

fun getDimensionPixelSize(@DimenRes id: Int): Int = App.CONTEXT.resources.getDimensionPixelSize(id)

/**
 * A null message shows an empty toast instead of failing.
 */
fun showToastK(msg: String?) {
    ToastUtil.show(msg ?: "")
}

fun showToastK(@StringRes id: Int) {
    ToastUtil.show(App.CONTEXT.getString(id))
}

/**
 * "#414254" or "414254"; null or unreadable text gives black.
 */
fun parseColorK(color: String?): Int {
    if (color.isNullOrEmpty()) {
        return Color.BLACK
    }
    return try {
        // Adds the missing '#', so "414254" parses as "#414254"; other malformed text is caught
        // below and gives black.
        Color.parseColor(if (color.startsWith("#")) color else "#$color")
    } catch (e: IllegalArgumentException) {
        Color.BLACK
    }
}
