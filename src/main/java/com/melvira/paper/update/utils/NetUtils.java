/*
 * Connectivity check for the update code, delegating to DeviceInfo.
 */
package com.melvira.paper.update.utils;

import android.content.Context;

import app.util.DeviceInfo;

public class NetUtils {
    public static boolean isNetworkAvailable(Context context) {
        return DeviceInfo.isNetworkAvailable(context);
    }
}
