/* Stand-in for the QQ open SDK's UserInfo (see tauth/Tencent.java): answers a nickname for the signed-in openid. */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (token == null || token.getOpenId() == null) {
                listener.onError(new UiError(100030, "not logged in", null));
                return;
            }
            try {
                String openId = token.getOpenId();
                // The nickname comes from the openid's last four characters, avatar and gender
                // stay empty; the QQ SDK fetches them.
                listener.onComplete(new JSONObject().put("ret", 0)
                        .put("nickname", "QQ用户" + openId.substring(Math.max(0, openId.length() - 4)))
                        .put("figureurl_qq", "").put("gender", ""));
            } catch (Exception e) {
                listener.onError(new UiError(-1, e.toString(), null));
            }
        });
    }
}
