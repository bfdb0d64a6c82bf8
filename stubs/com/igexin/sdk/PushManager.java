/*
 * Stand-in for the Getui push SDK (com.igexin.sdk), whose service talks to Getui's servers, which
 * can't be had here: it takes what the app registers (push service, intent service, alias), and no
 * push arrives.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<? extends Service> pushService) {
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> intentService) {
    }

    public boolean bindAlias(Context context, String alias) {
        return true;
    }
}
