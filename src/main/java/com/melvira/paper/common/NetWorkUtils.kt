/*
 * Kotlin entry point for the connectivity check, delegating to DeviceInfo.
 */
package com.melvira.paper.common

import android.content.Context
import app.util.DeviceInfo

object NetWorkUtils {
    fun isNetworkAvailable(context: Context): Boolean = DeviceInfo.isNetworkAvailable(context)
}
