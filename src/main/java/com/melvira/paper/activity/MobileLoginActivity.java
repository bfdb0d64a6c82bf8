/*
 * Signs in with a phone number and a verification code. One TextWatcher on both fields recomputes
 * two states on every edit: the login button is enabled when both trimmed fields are non-empty,
 * and the send-code view is enabled when no countdown is running and the number passes
 * isValidPhoneNumber. sendCode posts the number and starts the countdown on success. requestLogin
 * checks the agreement, posts the number, the code and type MOBILE, then stores the session and
 * posts LoginSucceedEvent, which finishes this screen.
 */
package com.melvira.paper.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import app.net.HttpClient;
import app.net.ResultCallback;
import app.session.SessionStore;
import app.util.AppNavigator;
import app.util.LoadingHelper;
import app.util.ToastUtil;

import com.melvira.paper.R;
import com.melvira.paper.event.LoginSucceedEvent;
import com.melvira.paper.model.LoginModel;
import com.melvira.paper.views.CountDownTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.HashMap;
import java.util.Map;

public class MobileLoginActivity extends BaseActivity {
    public EditText mobileEdit;
    public EditText codeEdit;
    /**
     * Acts as the send-code button and also runs the countdown; isFinished tells
     * updateSendCodeState whether a countdown is in progress.
     */
    public CountDownTextView sendCodeView;
    public Button loginButton;
    public RadioButton agreeRadio;

    @Override
    public int getLayoutId() {
        return R.layout.activity_mobile_login;
    }

    @Override
    public void initView() {
        mobileEdit = findViewById(R.id.et_mobile);
        codeEdit = findViewById(R.id.et_code);
        sendCodeView = findViewById(R.id.tv_code);
        loginButton = findViewById(R.id.btn_login);
        agreeRadio = findViewById(R.id.rb_agree);

        headView.getTitleView().setText(R.string.login_mobile);

        // textWatcher is declared below initView, but as a field initializer it is set when the
        // object is built, so it is not null here.
        mobileEdit.addTextChangedListener(textWatcher);
        codeEdit.addTextChangedListener(textWatcher);
        sendCodeView.setContent(getString(R.string.login_get_code));

        findViewById(R.id.tv_code).setOnClickListener(v -> sendCode());

        findViewById(R.id.btn_login).setOnClickListener(v -> requestLogin());

        findViewById(R.id.layout_agreement).setOnClickListener(v -> {
            agreeRadio.setChecked(!agreeRadio.isChecked());
        });

        findViewById(R.id.layout_service).setOnClickListener(v -> {
            AppNavigator.openWebView(getString(R.string.userAgreement), "http://m.docs-portal.example/service.html");
        });

        findViewById(R.id.layout_privacy).setOnClickListener(v -> {
            AppNavigator.openWebView(getString(R.string.privacyAgreement), "http://m.docs-portal.example/privacy.html");
        });
    }

    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Reacting on every change keeps both buttons in step with the fields, including pasted
        // text and deletions.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateLoginButtonState();
            updateSendCodeState();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginSucceedEvent(LoginSucceedEvent event) {
        finish();
    }

    public final boolean checkAgreement() {
        if (!agreeRadio.isChecked()) {
            ToastUtil.show("请先勾选阅读和同意");
            return false;
        }
        return true;
    }

    /**
     * On success the countdown starts, and updateSendCodeState leaves the view alone while it
     * runs; on failure only the server message is shown.
     */
    public final void sendCode() {
        LoadingHelper.showLoading(this);
        Map<String, String> params = new HashMap<>(10);
        params.put("mobile", mobileEdit.getText().toString().trim());
        HttpClient.postForm(this, "https://api.thesis-service.example/user/sendcode", params, new ResultCallback<String>() {
            @Override
            public void success(String message, String model) {
                sendCodeView.startCountDown();
            }

            @Override
            public void fail(Integer code, String message) {
                ToastUtil.show(message);
            }
        });
    }

    public void requestLogin() {
        if (!checkAgreement()) {
            return;
        }
        LoadingHelper.showLoadingWithMessage(this, "正在登陆...");
        Map<String, String> params = new HashMap<>(10);
        params.put("mobile", mobileEdit.getText().toString().trim());
        params.put("type", "MOBILE");
        // The mobile number and the code are sent trimmed, as the button's check reads them.
        params.put("code", codeEdit.getText().toString().trim());
        HttpClient.postForm(this, "https://api.thesis-service.example/user/login", params, new ResultCallback<LoginModel>() {
            @Override
            public void success(String message, LoginModel model) {
                // The same three steps as LoginActivity.saveLoginResult: store the session, show
                // success, then post the event that finishes the login screens.
                SessionStore.instance.setLoginModel(model);
                ToastUtil.show("登录成功");
                EventBus.getDefault().post(new LoginSucceedEvent());
            }

            @Override
            public void fail(Integer code, String message) {
                ToastUtil.show(message);
            }
        });
    }

    public final void updateLoginButtonState() {
        String mobile = mobileEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        // Example: mobile "123" with code " " trims the code to empty, so the button stays
        // disabled.
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(code)) {
            loginButton.setEnabled(false);
        } else {
            loginButton.setEnabled(true);
        }
    }

    public final void updateSendCodeState() {
        // 倒计时进行中时不改变按钮状态
        if (!sendCodeView.isFinished()) {
            return;
        }

        String mobile = mobileEdit.getText().toString().trim();
        // The empty check comes first, so isValidPhoneNumber never receives an empty string.
        if (TextUtils.isEmpty(mobile) || !AppNavigator.isValidPhoneNumber(mobile)) {
            sendCodeView.setEnabled(false);
        } else {
            sendCodeView.setEnabled(true);
        }
    }
}
