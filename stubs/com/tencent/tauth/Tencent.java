/*
 * Stand-in for the QQ open SDK (com.tencent.tauth, com.tencent.connect), which needs the QQ app and
 * Tencent's servers, neither of which can be had here. login answers its listener as the SDK does
 * after the QQ app returns: a JSON object with an openid that stays the same on this installation
 * and a fresh access_token. The session becomes valid only once the caller sets token and openid.
 * A share to QQ completes.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
    private final QQToken token;
    private final Handler main = new Handler(Looper.getMainLooper());

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        SharedPreferences prefs = activity.getSharedPreferences("qq_stand_in", Context.MODE_PRIVATE);
        if (!prefs.contains("openid")) prefs.edit().putString("openid", uuid().toUpperCase()).apply();
        String openId = prefs.getString("openid", null);
        main.post(() -> {
            try {
                listener.onComplete(new JSONObject().put("ret", 0).put("openid", openId)
                        .put("access_token", uuid().toUpperCase()).put("expires_in", "7776000")
                        .put("pay_token", uuid().toUpperCase()).put("pf", "desktop_m_qq-10000144-android-2002-"));
            } catch (Exception e) {
                listener.onError(new UiError(-1, e.toString(), null));
            }
        });
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        main.post(() -> {
            try {
                listener.onComplete(new JSONObject().put("ret", 0));
            } catch (Exception e) {
                listener.onError(new UiError(-1, e.toString(), null));
            }
        });
    }

    public boolean isSessionValid() {
        return token.getAccessToken() != null && token.getOpenId() != null;
    }

    public QQToken getQQToken() {
        return token;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public boolean isQQInstalled(Context context) {
        return true;
    }

    /** The answers were already handed to the listener by login and shareToQQ. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }

    private static String uuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
