/*
 * Visibility toggling and toasts for views and contexts, routed through ToastUtil, which moves a
 * call from a worker thread onto the main thread.
 */
package com.melvira.paper.ext

import android.content.Context
import android.view.View
import androidx.annotation.StringRes
import app.util.ToastUtil

fun View.changeVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

fun Context.toast(msg: String) {
    ToastUtil.showToast(this, msg)
}

fun Context.toast(@StringRes id: Int) {
    ToastUtil.showToast(this, getString(id))
}

@JvmName("toastIn")
fun toast(context: Context, msg: String) {
    ToastUtil.showToast(context, msg)
}
