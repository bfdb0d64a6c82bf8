/*
 * An activity that receives WeChat Open SDK callbacks for this app and forwards a successful login
 * authorization code to the rest of the app over EventBus. It creates the API only once
 * AppNavigator reports the dialog was shown. It then hands the launching intent, or any new one,
 * to the SDK, which calls onResp. Whatever the outcome, the activity closes itself after a
 * response.
 */
package com.melvira.paper.wxapi;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.util.AppNavigator;
import app.util.Logger;

import com.alibaba.fastjson.JSON;
import com.melvira.paper.event.WxLoginEvent;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    public IWXAPI api;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppNavigator.hasShownDialog()) {
            api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
            // handleIntent reads the SDK extras in the intent and calls onReq or onResp on this
            // handler.
            api.handleIntent(getIntent(), this);
        } else {
            // Before the privacy consent there is nothing to handle, and no handle for a later intent
            finish();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent returning the latest intent for this reused activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        Logger.logError(WXEntryActivity.class.getName() + " : " + JSON.toJSONString(baseResp));
        // Any nonzero error code closes the activity without posting, so subscribers only ever see
        // successful logins.
        if (baseResp.errCode != BaseResp.ErrCode.ERR_OK) {
            finish();
        } else {
            switch (baseResp.getType()) {
                case ConstantsAPI.COMMAND_SENDAUTH:
                    // The COMMAND_SENDAUTH type marks this as a SendAuth response, so the cast
                    // matches; its code travels to subscribers in a WxLoginEvent on the default
                    // bus.
                    String code = ((SendAuth.Resp) baseResp).code;
                    WxLoginEvent wxLoginEvent = new WxLoginEvent();
                    wxLoginEvent.code = code;
                    EventBus.getDefault().post(wxLoginEvent);
                    break;
            }

            finish();
        }
        finish();
    }


}
