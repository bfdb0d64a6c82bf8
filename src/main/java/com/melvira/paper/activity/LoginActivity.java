/*
 * Signs the user in through one of three routes, each gated by the agreement radio button. The
 * mobile button opens MobileLoginActivity. The QQ button runs QqManager's login and posts the
 * returned tokens. The WeChat button starts a WeChat login whose code comes back as a
 * WxLoginEvent. Both social routes post form fields to the same login endpoint, differing only in
 * the type field, and a success goes through onLoginResult to saveLoginResult, which stores the
 * LoginModel in SessionStore and posts LoginSucceedEvent; this screen handles that event by
 * finishing.
 */
package com.melvira.paper.activity;

import android.content.Intent;
import android.widget.RadioButton;

import app.net.HttpClient;
import app.net.ResultCallback;
import app.qq.QqManager;
import app.session.SessionStore;
import app.share.wechat.WeChatShare;
import app.util.AppNavigator;
import app.util.LoadingHelper;
import app.util.ToastUtil;

import com.melvira.paper.R;
import com.melvira.paper.event.LoginSucceedEvent;
import com.melvira.paper.event.WxLoginEvent;
import com.melvira.paper.model.LoginModel;
import com.melvira.paper.qq.QqAuthModel;
import com.tencent.tauth.Tencent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity {

    /**
     * Whether the user accepted the agreements; checkAgreement reads it before any login route
     * starts.
     */
    public RadioButton agreeRadio;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initView() {
        headView.getTitleView().setText(R.string.login_register);
        agreeRadio = findViewById(R.id.rb_agree);

        findViewById(R.id.tv_mobile).setOnClickListener(v -> {
            if (!checkAgreement()) {
                return;
            }
            startActivity(new Intent(this, MobileLoginActivity.class));
        });

        findViewById(R.id.layout_service).setOnClickListener(v -> {
            AppNavigator.openWebView(getString(R.string.userAgreement), "http://m.docs-portal.example/service.html");
        });

        findViewById(R.id.layout_privacy).setOnClickListener(v -> {
            AppNavigator.openWebView(getString(R.string.privacyAgreement), "http://m.docs-portal.example/privacy.html");
        });

        findViewById(R.id.btn_qq).setOnClickListener(v -> {
            if (!checkAgreement()) {
                return;
            }
            // The callback hands the QQ authorization result straight to requestQqLogin, which
            // turns it into the server login request.
            QqManager.instance.login(this, authModel -> requestQqLogin(authModel));
        });

        findViewById(R.id.btn_wx).setOnClickListener(v -> {
            if (!checkAgreement()) {
                return;
            }
            // No callback is passed here; the wxLoginEvent handler below is where a WxLoginEvent
            // with its code becomes a login request.
            WeChatShare.loginWeChat(this);
        });

        findViewById(R.id.layout_agreement).setOnClickListener(v -> {
            // A RadioButton can't be unchecked by tapping it, so the whole agreement row flips the
            // state in both directions.
            agreeRadio.setChecked(!agreeRadio.isChecked());
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginSucceedEvent(LoginSucceedEvent event) {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The QQ result is forwarded only while QqManager holds a login listener, since that
        // listener is what receives it.
        if (QqManager.instance.getLoginListener() != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, QqManager.instance.getLoginListener());
            // For this one request and result code pair the data is also passed to
            // handleResultData, after onActivityResultData has already seen it.
            if (requestCode == 10100 && resultCode == 11101) {
                Tencent.handleResultData(data, QqManager.instance.getLoginListener());
            }
        }
    }

    public void requestQqLogin(QqAuthModel authModel) {
        LoadingHelper.showLoadingWithMessage(this, "正在登陆...");
        // QQ login sends three values from the authorization (access_token, openid and code), with
        // type QQCLIENT telling the server which route this is.
        Map<String, String> params = new HashMap<>(10);
        params.put("type", "QQCLIENT");
        params.put("access_token", authModel.access_token);
        params.put("openid", authModel.openid);
        params.put("code", authModel.code);
        HttpClient.postForm(this, "https://api.thesis-service.example/user/login", params, new ResultCallback<LoginModel>() {
            @Override
            public void success(String message, LoginModel model) {
                onLoginResult(LoginActivity.this, model);
            }

            @Override
            public void fail(Integer code, String message) {
                ToastUtil.show(message);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void wxLoginEvent(WxLoginEvent event) {
        LoadingHelper.showLoadingWithMessage(this, "正在登陆...");
        Map<String, String> params = new HashMap<>(10);
        // WeChat login sends only the code carried by the event; the endpoint and the result
        // handling match requestQqLogin.
        params.put("type", "WECHATCLIENT");
        params.put("code", event.code);
        HttpClient.postForm(this, "https://api.thesis-service.example/user/login", params, new ResultCallback<LoginModel>() {
            @Override
            public void success(String message, LoginModel model) {
                onLoginResult(LoginActivity.this, model);
            }

            @Override
            public void fail(Integer code, String message) {
                ToastUtil.show(message);
            }
        });
    }

    /**
     * Shared by both social login callbacks so that they end the same way.
     */
    public static void onLoginResult(LoginActivity activity, LoginModel model) {
        activity.saveLoginResult(model);
    }

    public final boolean checkAgreement() {
        if (!agreeRadio.isChecked()) {
            ToastUtil.show("请先勾选阅读和同意");
            return false;
        }
        return true;
    }

    public final void saveLoginResult(LoginModel model) {
        SessionStore.instance.setLoginModel(model);
        ToastUtil.show("登录成功");
        // Handlers such as loginSucceedEvent finish their screen on this event, so a login
        // completed on another screen also closes this one.
        EventBus.getDefault().post(new LoginSucceedEvent());
    }
}
