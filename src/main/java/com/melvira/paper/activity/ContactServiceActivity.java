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
        return 2131492894;
    }

    @Override
    public void initView() {
        getIntent().getIntExtra("TYPE", 0);
        hiddenView = findViewById(R.id.viewHidden);
        versionView = (TextView) findViewById(R.id.textVersion);
        headView.getTitleView().setText(2131689532);
        hiddenView.setVisibility(View.GONE);
        versionView.setText("版本号：" + DeviceInfo.getAppVersion(this));

        findViewById(R.id.relativeQQ).setOnClickListener(v -> AppNavigator.openQqChat("123456789"));
        findViewById(R.id.relativeService).setOnClickListener(v -> AppNavigator.openWebView(getString(2131689657), "http://m.app.example/service.html"));
        findViewById(R.id.relativePolicy).setOnClickListener(v -> AppNavigator.openWebView(getString(2131689622), "http://m.app.example/privacy.html"));
    }
}
