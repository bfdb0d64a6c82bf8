/*
 * Exercises each login path through AppHost and the server: QQ from the first run's consent,
 * WeChat through its entry screens, and SMS codes read back from the server. Other tests cover the
 * agreement tick box that gates every path, the agreement links, a wrong code, a -2 reply after
 * the server drops the session, logout and account deletion. The static helpers at the end are
 * shared with the other test classes. logInByMobile drives the real SMS screens, while post and
 * paidCheckOrder call the server directly to set up state the UI must then pick up.
 */
package com.melvira.paper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvira.paper.activity.LoginActivity;
import com.melvira.paper.activity.MainActivity;
import com.melvira.paper.activity.MobileLoginActivity;
import com.melvira.paper.activity.WebViewActivity;
import com.melvira.paper.wxapi.WXEntryActivity;
import com.melvira.paper.wxapi.WXPayEntryActivity;
import com.tencent.tauth.UiError;

import org.junit.Test;

import java.io.IOException;

import app.qq.QqManager;
import app.session.SessionStore;
import stubserver.PaperServer;

/** Logging in by QQ, WeChat or SMS code, relogin on -2, logging out, deleting the account. */
public class LoginTest extends AppTest {
    @Test
    public void qqLoginOnFirstRunStoresSessionAndCloses() {
        host.launchLauncher();
        // No consent() here, so the first-run dialog appears, and tapping 同意 stores consent before
        // the login starts.
        assertTrue(host.waitFor(() -> host.find("同意") != null, 5000));
        host.tap("同意").tap("我的报告");
        assertTrue(host.activity() instanceof LoginActivity);
        // The agreement box is ticked first; without it btn_qq only shows a toast.
        host.tap("layout_agreement").tap("btn_qq");
        assertTrue(host.waitFor(() -> host.activity() instanceof MainActivity, 5000));
        assertTrue(host.toasts().contains("登录成功"));
        assertNotNull(SessionStore.instance.getLoginModel().ppu);
        host.tap("会员中心");
        assertTrue(((android.widget.TextView) host.find("tv_name")).getText().toString().startsWith("QQ用户"));
        // an error the SDK reports once the login screen is gone
        QqManager.instance.getLoginListener().activityRef.clear();
        QqManager.instance.getLoginListener().onError(new UiError(-1, "error", null));
        assertTrue(host.toasts().contains("QQ登录失败"));
    }

    @Test
    public void weChatAnswersBeforeTheConsentCloseTheirScreens() {
        for (Class<?> entry : new Class<?>[]{WXEntryActivity.class, WXPayEntryActivity.class}) {
            // Started directly with no consent stored, each entry screen must finish itself,
            // leaving the stack empty.
            host.start(new Intent(host.app, entry));
            host.settle(100);
            assertTrue(entry.getSimpleName(), host.stack.isEmpty());
        }
    }

    @Test
    public void weChatLoginGoesThroughWxEntryAndCloses() {
        consent();
        host.launchLauncher();
        assertTrue(host.waitFor(() -> host.activity() instanceof MainActivity, 5000));
        host.tap("会员中心").tap("tv_coupon");
        assertTrue(host.activity() instanceof LoginActivity);
        host.tap("layout_agreement").tap("btn_wx");
        // Waits until the member name shows the WeChat user, not just until MainActivity is back.
        // The stack size then shows every login screen closed.
        assertTrue(host.waitFor(() -> host.activity() instanceof MainActivity && host.find("tv_name") != null
                && ((android.widget.TextView) host.find("tv_name")).getText().toString().startsWith("微信用户"), 5000));
        assertEquals(1, host.stack.size());
        assertTrue(host.toasts().contains("登录成功"));
        assertNotNull(SessionStore.instance.getLoginModel().ppu);
    }

    @Test
    public void mobileLoginWithTheSentCode() {
        consent();
        host.start(new Intent(host.app, LoginActivity.class));
        host.tap("layout_agreement").tap("手机号登录");
        assertTrue(host.activity() instanceof MobileLoginActivity);
        // tv_code is enabled only once a mobile number is typed, and btn_login only once a code is
        // typed too.
        assertFalse(host.find("tv_code").isEnabled());
        host.type("et_mobile", "13800000801");
        assertTrue(host.find("tv_code").isEnabled());
        assertFalse(host.find("btn_login").isEnabled());
        host.tap("tv_code");
        // The countdown text shows the code was requested, and tv_code stays disabled while it
        // runs.
        assertTrue(host.waitFor(() -> ((android.widget.TextView) host.find("tv_code")).getText().toString().endsWith("S重新获取"), 5000));
        assertFalse(host.find("tv_code").isEnabled());
        host.type("et_code", server.lastSmsCode("13800000801"));
        assertTrue(host.find("btn_login").isEnabled());
        host.tap("layout_agreement").tap("btn_login");
        // Started with nothing below them, the login screens close on success and leave the stack
        // empty.
        assertTrue(host.waitFor(() -> host.stack.isEmpty(), 5000));
        assertTrue(host.toasts().contains("登录成功"));
        assertEquals("13800000801", SessionStore.instance.getLoginModel().user.phonenumber);
    }

    @Test
    public void agreementLinksOpenTheirPages() {
        host.start(new Intent(host.app, LoginActivity.class));
        host.tap("用户协议");
        assertTrue(host.activity() instanceof WebViewActivity);
        assertEquals("http://m.docs-portal.example/service.html", shadowOf((WebView) host.find("webView")).getLastLoadedUrl());
        host.back().tap("隐私政策");
        assertEquals("http://m.docs-portal.example/privacy.html", shadowOf((WebView) host.find("webView")).getLastLoadedUrl());
    }

    @Test
    public void untickedAgreementStopsEveryLogin() {
        consent();
        host.start(new Intent(host.app, LoginActivity.class));
        // All three taps are refused with the same toast and open nothing, hence a count of 3 with
        // LoginActivity alone on the stack.
        host.tap("btn_qq").tap("btn_wx").tap("手机号登录");
        assertEquals(3, host.toasts().stream().filter("请先勾选阅读和同意"::equals).count());
        assertEquals(1, host.stack.size());
        // Two taps tick and then untick the box, so btn_qq is refused again and gives the fourth
        // toast.
        host.tap("layout_agreement").tap("layout_agreement").tap("btn_qq");
        host.settle(500);
        assertEquals(4, host.toasts().stream().filter("请先勾选阅读和同意"::equals).count());
        host.tap("layout_agreement").tap("手机号登录");
        host.type("et_mobile", "13800000802");
        host.tap("tv_code");
        assertTrue(host.waitFor(() -> server.lastSmsCode("13800000802") != null, 5000));
        // The box was ticked on LoginActivity but not on MobileLoginActivity, so a code can be
        // requested but btn_login is refused a fifth time and no session is stored.
        host.type("et_code", server.lastSmsCode("13800000802")).tap("btn_login").settle(500);
        assertEquals(5, host.toasts().stream().filter("请先勾选阅读和同意"::equals).count());
        assertTrue(host.activity() instanceof MobileLoginActivity);
        assertNull(SessionStore.instance.getLoginModel());
    }

    @Test
    public void wrongCodeShowsTheServersMessage() {
        consent();
        host.start(new Intent(host.app, MobileLoginActivity.class));
        host.type("et_mobile", "13800000803").tap("tv_code");
        assertTrue(host.waitFor(() -> server.lastSmsCode("13800000803") != null, 5000));
        // Adds one to the real code, wraps at a million and pads to six digits, so the result
        // always differs: 000123 becomes 000124, and 999999 becomes 000000.
        String wrong = String.format("%06d", (Integer.parseInt(server.lastSmsCode("13800000803")) + 1) % 1000000);
        host.type("et_code", wrong).tap("layout_agreement").tap("btn_login");
        assertTrue(host.waitFor(() -> host.toasts().contains("验证码错误或已过期"), 5000));
        assertTrue(host.activity() instanceof MobileLoginActivity);
        assertNull(SessionStore.instance.getLoginModel());
    }

    @Test
    public void replyMinusTwoSendsTheUserToLogIn() throws IOException {
        consent();
        host.launchLauncher();
        assertTrue(host.waitFor(() -> host.activity() instanceof MainActivity, 5000));
        logInByMobile(host, server, "13800000804");
        // the server forgets the session, as when the account is deleted on another phone
        post("/user/off", SessionStore.instance.getLoginModel().ppu);
        // The dropped ppu now draws a -2, which opens LoginActivity on top of MainActivity rather
        // than replacing it, as the stack checks show.
        host.tap("我的报告");
        assertTrue(host.waitFor(() -> host.activity() instanceof LoginActivity, 5000));
        assertTrue(host.stack.get(0).get() instanceof MainActivity);
        assertEquals(2, host.stack.size());
    }

    @Test
    public void logoutClearsTheLoginBeforeTheTabsReload() throws IOException {
        consent();
        host.launchLauncher();
        assertTrue(host.waitFor(() -> host.activity() instanceof MainActivity, 5000));
        logInByMobile(host, server, "13800000805");
        // The paper is created on the server so the home list has one of the user's own papers,
        // whose absence after logout can be checked.
        paidCheckOrder(SessionStore.instance.getLoginModel().ppu, "退出前的论文");
        ((MainActivity) host.activity()).homeFragment.refreshLayout.autoRefresh();
        assertTrue(host.waitFor(() -> host.find("论文题目: 退出前的论文") != null, 5000));
        host.tap("会员中心").tap("设置").tap("退出登录").tap("确定");
        assertTrue(host.waitFor(() -> host.activity() instanceof MainActivity && host.find("点击登录") != null, 5000));
        assertNull(SessionStore.instance.getLoginModel());
        // After the reload the paper listed before logout must be gone, so the login was cleared
        // before the tabs fetched again.
        host.tap("论文检测").settle(1000);
        assertNull(host.find("论文题目: 退出前的论文"));
    }

    @Test
    public void deletingTheAccountEndsItOnTheServerThenLogsOut() throws IOException {
        consent();
        host.launchLauncher();
        assertTrue(host.waitFor(() -> host.activity() instanceof MainActivity, 5000));
        logInByMobile(host, server, "13800000806");
        String ppu = SessionStore.instance.getLoginModel().ppu;
        host.tap("会员中心").tap("设置").tap("注销账号").tap("确定");
        assertTrue(host.waitFor(() -> host.toasts().contains("注销成功") && host.activity() instanceof MainActivity, 5000));
        assertNotNull(host.find("点击登录"));
        assertNull(SessionStore.instance.getLoginModel());
        // Sent straight to the server, the old ppu now gets code -2, so the account was ended
        // there and not only forgotten on the phone.
        assertEquals(-2, post("/user/coupon/list", ppu).get("code").getAsInt());
    }

    /** A check order the user has paid for (the payment notice only a test may send); its id. */
    static String paidCheckOrder(String ppu, String title) throws IOException {
        // Submits the task as the user and takes orderId from the reply's data object; a reply of
        // any other shape throws here.
        String orderId = post("/paper/submitTask", ppu, "title", title, "author", "张三", "content",
                "本文研究教育信息化背景下的课堂教学改革。在线教育平台打破了时间和空间的限制。").getAsJsonObject("data").get("orderId").getAsString();
        // The payment notice marks the order paid without any payment screen.
        post("/pay/notify", ppu, "orderId", orderId);
        return orderId;
    }

    /** Logs in through the program's own SMS-code path, from the login screen it opens. */
    static void logInByMobile(AppHost host, PaperServer server, String mobile) {
        // The code seen beforehand is kept, so the wait below accepts only a newly sent code even
        // when this number has logged in earlier.
        String before = server.lastSmsCode(mobile);
        host.start(new Intent(host.app, LoginActivity.class));
        host.tap("layout_agreement").tap("手机号登录").type("et_mobile", mobile).tap("tv_code");
        assertTrue(host.waitFor(() -> server.lastSmsCode(mobile) != null && !server.lastSmsCode(mobile).equals(before), 5000));
        // The box must be ticked again on MobileLoginActivity. The wait ends once neither login
        // screen is on top, and the short settle lets the screen below reload.
        host.type("et_code", server.lastSmsCode(mobile)).tap("layout_agreement").tap("btn_login");
        assertTrue(host.waitFor(() -> !(host.activity() instanceof LoginActivity || host.activity() instanceof MobileLoginActivity), 5000));
        host.settle(300);
    }

    /** A form POST to the server as another client of it would send one; the reply's JSON. */
    static JsonObject post(String path, String ppu, String... form) {
        // Parses the reply as a JSON object; a reply that is not an object throws.
        return JsonParser.parseString(postToServer(path, ppu, form)).getAsJsonObject();
    }
}
