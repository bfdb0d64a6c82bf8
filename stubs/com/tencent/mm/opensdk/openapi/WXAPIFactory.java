/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk), which needs the WeChat app and Tencent's
 * servers, neither of which can be had here. It answers as the WeChat app does: by starting the
 * app's own <package>.wxapi.WXEntryActivity (auth, share) or WXPayEntryActivity (pay) with the
 * response, which handleIntent hands to the activity's IWXAPIEventHandler. An auth request gets a
 * code that stays the same on this installation, a share succeeds, and a payment answers unpaid
 * (the user cancelled).
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.UUID;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, true);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInApi(context.getApplicationContext());
    }

    private static class StandInApi implements IWXAPI {
        private final Context context;

        StandInApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            BaseResp resp;
            String entry = ".wxapi.WXEntryActivity";
            if (req instanceof SendAuth.Req) {
                SendAuth.Resp auth = new SendAuth.Resp();
                SharedPreferences prefs = context.getSharedPreferences("wechat_stand_in", Context.MODE_PRIVATE);
                if (!prefs.contains("code")) prefs.edit().putString("code", UUID.randomUUID().toString().replace("-", "")).apply();
                auth.code = prefs.getString("code", null);
                auth.state = ((SendAuth.Req) req).state;
                resp = auth;
            } else if (req instanceof PayReq) {
                resp = new PayResp();
                resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
                resp.errStr = "用户取消";
                entry = ".wxapi.WXPayEntryActivity";
            } else {
                resp = new SendMessageToWX.Resp();
            }
            resp.transaction = req.transaction;
            Bundle bundle = new Bundle();
            resp.toBundle(bundle);
            Intent intent = new Intent().setClassName(context, context.getPackageName() + entry)
                    .putExtras(bundle).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle bundle = intent == null ? null : intent.getExtras();
            if (bundle == null || !bundle.containsKey("_wxapi_command_type")) return false;
            BaseResp resp;
            switch (bundle.getInt("_wxapi_command_type")) {
                case ConstantsAPI.COMMAND_SENDAUTH:
                    resp = new SendAuth.Resp();
                    break;
                case ConstantsAPI.COMMAND_PAY_BY_WX:
                    resp = new PayResp();
                    break;
                default:
                    resp = new SendMessageToWX.Resp();
            }
            resp.fromBundle(bundle);
            handler.onResp(resp);
            return true;
        }
    }
}
