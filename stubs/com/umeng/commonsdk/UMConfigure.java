/*
 * Stand-in for Umeng's analytics SDK (com.umeng), a service that can't be had here: the served jar
 * (com.umeng.umsdk:common 9.4.4) holds Java 7 classes without stack map frames, which no JVM
 * verifies, so it can't load under Robolectric. Nothing is collected or sent.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, int deviceType, String pushSecret) {
    }
}
