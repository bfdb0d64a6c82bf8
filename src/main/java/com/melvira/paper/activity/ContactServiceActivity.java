/*
 * Contact screen: it sets the title, hides viewHidden, shows the app version and makes three rows
 * open a QQ chat, the user agreement page and the privacy policy page.
 */
package com.melvira.paper.activity;

import android.view.View;
import android.widget.TextView;

import app.util.DeviceInfo;
import app.util.AppNavigator;

import com.melvira.paper.R;

/**
 * 联系我们
 */

public class ContactServiceActivity extends BaseActivity {

    public TextView versionView;
    public View hiddenView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_contact_service;
    }

    @Override
    public void initView() {
        getIntent().getIntExtra("TYPE", 0);
        hiddenView = findViewById(R.id.viewHidden);
        versionView = findViewById(R.id.textVersion);
        headView.getTitleView().setText(R.string.contact_service);
        hiddenView.setVisibility(View.GONE);
        versionView.setText("版本号：" + DeviceInfo.getAppVersion(this));

        // Each row opens a fixed QQ number or URL through AppNavigator, and the two web rows take
        // their page titles from string resources.
        findViewById(R.id.relativeQQ).setOnClickListener(v -> AppNavigator.openQqChat("123456789"));
        findViewById(R.id.relativeService).setOnClickListener(v -> AppNavigator.openWebView(getString(R.string.userAgreement), "http://m.app.example/service.html"));
        findViewById(R.id.relativePolicy).setOnClickListener(v -> AppNavigator.openWebView(getString(R.string.privacyAgreement), "http://m.app.example/privacy.html"));
    }
}
