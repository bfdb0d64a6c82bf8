/* Stand-in for Umeng's MobclickAgent (see com.umeng.commonsdk.UMConfigure): page visits are not recorded. */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
