/*
 * An activity that receives WeChat Open SDK payment results and turns them into an app event or a
 * toast. As in the login entry, the API is created only once AppNavigator reports the dialog was
 * shown, and both the launch intent and later intents go to handleIntent, which calls onResp. A
 * successful payment posts PaySucceedEvent on the default EventBus; any other payment code shows a
 * failure toast.
 */
package com.melvira.paper.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.util.AppNavigator;
import app.util.Logger;
import app.util.ToastUtil;

import com.alibaba.fastjson.JSON;
import com.melvira.paper.event.PaySucceedEvent;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    public IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppNavigator.hasShownDialog()) {
            api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
            api.handleIntent(getIntent(), this);
        } else {
            // Before the privacy consent there is nothing to handle, and no handle for a later intent
            finish();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }


    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        Logger.logInfo("onPayFinish, errCode = " + JSON.toJSONString(resp));

        // Responses of other types are only logged and are otherwise ignored here.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // 0 is the SDK's ERR_OK; cancel and failure codes both lead to the toast.
            if (resp.errCode == 0) {
                PaySucceedEvent event = new PaySucceedEvent();
                EventBus.getDefault().post(event);
            } else {
                ToastUtil.showToast("微信支付失败");
            }
            finish();
        }
    }
}
