/*
 * Shows the app version, opens the feedback screen, and puts logout and account cancellation
 * behind confirmation dialogs. Logout happens on the device only: it clears the stored login,
 * posts a LogoutEvent and closes. Cancellation first posts to the server and, only on success,
 * posts the LogoutEvent and closes; on failure the server message is toasted and the screen stays
 * open. Both dialogs are set up the same way: transparent window, not dismissable from outside,
 * three quarters of the screen wide.
 */
package com.melvira.paper.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.net.HttpClient;
import app.net.ResultCallback;
import app.session.SessionStore;
import app.util.AppNavigator;
import app.util.DeviceInfo;
import app.util.LoadingHelper;
import app.util.ToastUtil;

import com.melvira.paper.R;
import com.melvira.paper.event.LogoutEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 用户设置
 */
public class SettingActivity extends BaseActivity {
    public TextView versionText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void initView() {
        headView.getTitleView().setText(R.string.setting);

        versionText = findViewById(R.id.version_text);
        // For example, a version name of "1.2.0" is shown as "版本号：V1.2.0".
        String versionName = "版本号：V" + DeviceInfo.getVersionName(this);
        versionText.setText(versionName);

        findViewById(R.id.feedback_text).setOnClickListener(view -> {
            Intent intent = new Intent(SettingActivity.this, FeedbackActivity.class);
            startActivity(intent);
        });
        findViewById(R.id.cancellation_text).setOnClickListener(view -> {
            showCancelAccountDialog();
        });
        findViewById(R.id.logout_button).setOnClickListener(view -> {
            showLogoutDialog();
        });
    }

    // 退出登录
    public final void showLogoutDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_again_verify, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .create();

        dialogView.findViewById(R.id.button_cancel).setOnClickListener(view -> dialog.dismiss());
        // Clears the stored login before posting LogoutEvent, then closes this screen; no server
        // call is made on this path.
        dialogView.findViewById(R.id.button_sure).setOnClickListener(view -> {
            dialog.dismiss();
            SessionStore.instance.setLoginModel(null);
            EventBus.getDefault().post(new LogoutEvent());
            finish();
        });

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        // With both flags off, only the dialog's own two buttons can close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        // The width is applied after show(). For example, a 1080 px wide screen gives 1080 * 3 / 4
        // = 810 px, and the height wraps the content.
        int width = AppNavigator.getScreenWidth() * 3 / 4;
        dialog.getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    // 注销账户
    public final void showCancelAccountDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_cancel_account, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .create();

        dialogView.findViewById(R.id.button_cancel).setOnClickListener(view -> dialog.dismiss());
        dialogView.findViewById(R.id.button_sure).setOnClickListener(view -> {
            dialog.dismiss();
            // The dialog closes before the request starts, so a failed request leaves the user on
            // this screen with just the error toast.
            requestCancelAccount();
        });

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        int width = AppNavigator.getScreenWidth() * 3 / 4;
        dialog.getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Sends no form fields (null params) and shows the loading indicator before posting. Unlike
     * the logout dialog, success here posts LogoutEvent without touching SessionStore itself.
     */
    public final void requestCancelAccount() {
        LoadingHelper.showLoading(this);
        HttpClient.postForm(this, "https://api.docsite.example/user/off",
                null, new ResultCallback<String>() {
                    @Override
                    public void success(String message, String s) {
                        EventBus.getDefault().post(new LogoutEvent());
                        ToastUtil.show("注销成功");
                        finish();
                    }

                    @Override
                    public void fail(Integer errorCode, String errorMessage) {
                        ToastUtil.show(errorMessage);
                    }
                });
    }
}
