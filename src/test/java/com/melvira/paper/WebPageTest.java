/*
 * Both tests log in through the launcher with a fixed mobile number and open the member tab before
 * reaching their screens. The contact test compares the QQ chat intent with the list of external
 * intents. It then opens each of two pages from a table of view id, expected title and expected
 * URL, returning with back after each. The invite test reads the user through the page's script
 * bridge and calls the share method as the script would. It then checks where links are loaded and
 * that the award call opens the upload screen.
 */
package com.melvira.paper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.melvira.paper.activity.ContactServiceActivity;
import com.melvira.paper.activity.InviteFriendsActivity;
import com.melvira.paper.activity.MainActivity;
import com.melvira.paper.activity.PaperUploadActivity;
import com.melvira.paper.activity.WebViewActivity;
import com.melvira.paper.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;

import org.junit.Test;

import java.util.List;

import app.session.SessionStore;

/**
 * The contact screen with its QQ chat and pages, the web page screen, the invite page and
 * its script bridge. Nothing in the program opens WebViewActivity with a PAPER_MODEL (only
 * AppNavigator.openWebView, with a title and a URL), so its share sheet is not reached.
 */
public class WebPageTest extends AppTest {
    private void launchMember() {
        consent();
        host.launchLauncher();
        assertTrue(host.waitFor(() -> host.activity() instanceof MainActivity, 5000));
        LoginTest.logInByMobile(host, server, "13800001531");
        host.tap("会员中心");
    }

    @Test
    public void contactServiceOpensQqChatAndTheServiceAndPrivacyPages() {
        launchMember();
        host.tap("rl_kefu");
        assertTrue(host.activity() instanceof ContactServiceActivity);
        // The label must read 版本号： followed by dot-separated digits, without fixing which version
        // it is.
        assertTrue(((TextView) host.find("textVersion")).getText().toString().matches("版本号：\\d+(\\.\\d+)*"));
        host.tap("relativeQQ");
        // A list holding exactly this intent shows that the chat link is the only thing sent
        // outside so far.
        assertEquals(List.of(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789"))
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).toUri(0)), host.externalIntents);
        // Each row gives the view to tap, the title the web page screen shows, and the URL its
        // WebView loads.
        String[][] pages = {{"relativeService", "用户协议", "http://m.app.example/service.html"},
                {"relativePolicy", "隐私政策", "http://m.app.example/privacy.html"}};
        for (String[] page : pages) {
            host.tap(page[0]);
            assertTrue(host.activity() instanceof WebViewActivity);
            assertEquals(page[1], ((TextView) host.find("title")).getText().toString());
            assertEquals(page[2], shadowOf((WebView) host.find("webView")).getLastLoadedUrl());
            host.back();
            assertTrue(host.activity() instanceof ContactServiceActivity);
        }
    }

    @Test
    public void invitePageGetsTheUserSharesTheMiniProgramAndOpensTheUpload() throws ReflectiveOperationException {
        launchMember();
        host.tap("iv_cover");
        assertTrue(host.activity() instanceof InviteFriendsActivity);
        host.pageFinished();
        // The bridge answers with a JSON string whose PPU and userId must match the stored login
        // model.
        JSONObject user = JSONObject.parseObject((String) host.callJs("messageHandlers", "getNativeUserInfo"));
        assertEquals(SessionStore.instance.getLoginModel().ppu, user.getString("PPU"));
        assertEquals(SessionStore.instance.getLoginModel().user.id, user.getString("userId"));
        // the script's call, then WeChat's answer before the host hands it to the app
        ((InviteFriendsActivity) host.activity()).sharLBActivy("{\"activeid\":\"42\",\"path\":\"/pages/ShareActivy\"}");
        Intent answer = shadowOf(host.app).peekNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        // The started intent targets WXEntryActivity with the send-message command type; after
        // settling, the invite page is on top again.
        assertEquals(ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX, answer.getIntExtra("_wxapi_command_type", 0));
        host.settle(200);
        assertTrue(host.activity() instanceof InviteFriendsActivity);
        // a link to another site opens outside, away from the bridge; the invite site's own stays
        WebView page = (WebView) host.find("webManage");
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://other.example/page.html");
        host.settle(100);
        // The foreign link leaves the WebView on the invite site's index URL and becomes the
        // latest external intent.
        assertEquals("https://static.app.example/h5/liebian/index.html#/", shadowOf(page).getLastLoadedUrl());
        assertEquals(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://other.example/page.html")).toUri(0),
                host.externalIntents.get(host.externalIntents.size() - 1));
        // A link on the invite site's own host is loaded inside the WebView.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://static.app.example/h5/liebian/rule.html");
        assertEquals("https://static.app.example/h5/liebian/rule.html", shadowOf(page).getLastLoadedUrl());
        host.callJs("messageHandlers", "awardConvert");
        assertTrue(host.activity() instanceof PaperUploadActivity);
        // awardConvert opens the upload screen with checkType 0.
        assertEquals(0, ((PaperUploadActivity) host.activity()).checkType);
    }
}
