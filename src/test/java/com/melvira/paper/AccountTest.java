package com.melvira.paper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.melvira.paper.activity.FeedbackActivity;
import com.melvira.paper.activity.MainActivity;
import com.melvira.paper.activity.SettingActivity;

import org.junit.Test;

/** The settings screen's version and feedback. */
public class AccountTest extends AppTest {
    @Test
    public void settingsShowTheVersionAndFeedbackIsSentThenCloses() throws PackageManager.NameNotFoundException {
        consent();
        host.launchLauncher();
        assertTrue(host.waitFor(() -> host.activity() instanceof MainActivity, 5000));
        LoginTest.logInByMobile(host, server, "13800001521");
        host.tap("会员中心").tap("textpic3");
        String version = host.app.getPackageManager().getPackageInfo(host.app.getPackageName(), 0).versionName;
        assertEquals("版本号：V" + version, ((TextView) host.find("version_text")).getText().toString());
        host.tap("意见反馈");
        assertTrue(host.activity() instanceof FeedbackActivity);
        host.type("editContent", "报告页面希望能按章节显示").type("editContact", "13800001521");
        assertEquals("12/200", ((TextView) host.find("textCount")).getText().toString());
        host.tap("buttonSubmit");
        assertTrue(host.waitFor(() -> host.toasts().contains("反馈成功") && host.activity() instanceof SettingActivity, 5000));
    }

    @Test
    public void feedbackNeedsContentAndContact() {
        consent();
        host.start(new Intent(host.app, FeedbackActivity.class));
        assertFalse(host.find("buttonSubmit").isEnabled());
        host.type("editContent", "没有留联系方式");
        assertFalse(host.find("buttonSubmit").isEnabled());
        host.type("editContent", "  ").type("editContact", "qq 10001");
        assertFalse(host.find("buttonSubmit").isEnabled());
        host.type("editContent", "有内容了");
        assertTrue(host.find("buttonSubmit").isEnabled());
    }
}
