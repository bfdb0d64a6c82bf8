/*
 * Covers MainActivity as the shell around the tabs. It tests the first-run privacy dialog and the
 * results of agreeing or refusing, the dialog skipped on later runs, and tab switching. It also
 * tests files opened or shared with the app, the timed scan of storage for documents, and leaving
 * with two backs. Most tests store consent first, but those about the dialog do not. Several
 * advance the main looper's clock to reach delayed work such as the QQ SDK start and the periodic
 * scan.
 */
package com.melvira.paper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import com.melvira.paper.activity.LoginActivity;
import com.melvira.paper.activity.MainActivity;
import com.melvira.paper.activity.PaperUploadActivity;
import com.melvira.paper.activity.WebViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import app.qq.QqManager;
import app.session.SessionStore;
import app.util.AppNavigator;
import app.util.DocumentScanner;

/** The main shell: privacy dialog, tabs, files opened with the app, document scan, leaving. */
public class MainTest extends AppTest {
    @Test
    public void firstRunAsksConsentThenLoadsHome() {
        host.launchLauncher();
        assertTrue(host.waitFor(() -> host.find("不同意") != null, 5000));
        assertEquals("", ((android.widget.TextView) host.find("tv_title")).getText().toString());
        host.tap("《使用协议》");
        assertTrue(host.activity() instanceof WebViewActivity);
        assertEquals("http://docs.example/service.html", shadowOf((WebView) host.find("webView")).getLastLoadedUrl());
        host.tap("返回").tap("《隐私政策》");
        assertEquals("http://docs.example/privacy.html", shadowOf((WebView) host.find("webView")).getLastLoadedUrl());
        host.tap("返回").tap("同意");
        // Agreeing stores the consent flag at once, before the home content arrives.
        assertTrue(AppNavigator.hasShownDialog());
        assertTrue(host.waitFor(() -> host.find("我的检测报告") != null, 5000));
        assertNull(host.find("不同意"));
        // Agreeing does not create the QQ SDK; delayed work does, which idling the main looper for
        // ten seconds runs.
        assertNull(QqManager.instance.tencent);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNotNull(QqManager.instance.tencent);
    }

    @Test
    public void refusingConsentLeavesTheApp() {
        host.launchLauncher();
        assertTrue(host.waitFor(() -> host.find("不同意") != null, 5000));
        host.tap("不同意");
        assertTrue(host.stack.isEmpty());
        // Refusing finishes every screen, kills the process and stores no consent, so the next
        // launch asks again.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertFalse(AppNavigator.hasShownDialog());
    }

    @Test
    public void laterRunsSkipTheDialogAndStartTheQqSdk() {
        consent();
        host.launchLauncher();
        assertTrue(host.waitFor(() -> host.find("我的检测报告") != null, 5000));
        assertNull(host.find("不同意"));
        // With consent already stored, the SDK exists by the time the home content shows, with no
        // clock advance.
        assertNotNull(QqManager.instance.tencent);
    }

    @Test
    public void tabsSwitchBetweenHomeAndMember() {
        consent();
        host.launchLauncher();
        assertTrue(host.waitFor(() -> host.activity() instanceof MainActivity, 5000));
        assertNotNull(host.find("btn_go"));
        host.tap("会员中心");
        assertNotNull(host.find("点击登录"));
        assertNull(host.find("btn_go"));
        // Index 1 is the member tab.
        assertEquals(1, ((MainActivity) host.activity()).getTabIndex());
        host.tap("论文检测");
        assertNotNull(host.find("btn_go"));
        assertNull(host.find("点击登录"));
    }

    @Test
    public void aDocumentOpenedWithTheAppGoesToUploadStepTwo() throws IOException {
        consent();
        host.launchLauncher();
        assertTrue(host.waitFor(() -> host.activity() instanceof MainActivity, 5000));
        File doc = new File(Environment.getExternalStorageDirectory(), "开题报告.docx");
        // Two bytes, P and K, are the file's whole content; the checks that follow look only for
        // its name.
        Files.write(doc.toPath(), new byte[]{'P', 'K'});
        host.openWith(Intent.ACTION_VIEW, doc.getName());
        // Opened while logged out, the document leads to LoginActivity first. After login, sharing
        // the same file reaches the upload screen showing the file name and the next-step button.
        assertTrue(host.waitFor(() -> host.activity() instanceof LoginActivity, 3000));
        host.back();
        LoginTest.logInByMobile(host, server, "13800000901");
        host.openWith(Intent.ACTION_SEND, doc.getName());
        assertTrue(host.waitFor(() -> host.activity() instanceof PaperUploadActivity && host.find("开题报告.docx") != null && host.find("nextStepBtn") != null, 3000));
    }

    @Test
    public void thePeriodicScanFillsTheFileList() throws IOException {
        consent();
        host.launchLauncher();
        assertTrue(host.waitFor(() -> host.activity() instanceof MainActivity, 5000));
        host.settle(500);
        File dir = new File(Environment.getExternalStorageDirectory(), "Download");
        dir.mkdirs();
        Files.write(new File(dir, "论文初稿.docx").toPath(), new byte[]{'P', 'K'});
        Files.write(new File(dir, "笔记.txt").toPath(), new byte[]{'a'});
        host.settle(300);
        // A short settle does not list the new file, because the scan runs on a timer. Only idling
        // the looper for thirty seconds brings the file in, and the .txt file is never listed.
        assertFalse(scanned("论文初稿.docx"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(host.waitFor(() -> scanned("论文初稿.docx"), 3000));
        assertFalse(scanned("笔记.txt"));
    }

    private static boolean scanned(String name) {
        return SessionStore.instance.getFileList().stream().anyMatch(model -> model.file.getName().equals(name));
    }

    @Test
    public void backTwiceWithinThreeSecondsLeaves() {
        consent();
        // a document scan still running when the app is left
        DocumentScanner.scanning = true;
        // The finally block resets the static flag, so a failed assertion cannot leave a scan
        // marked as running for the next test.
        try {
            host.launchLauncher();
            assertTrue(host.waitFor(() -> host.activity() instanceof MainActivity, 5000));
            MainActivity main = (MainActivity) host.activity();
            host.back();
            // The first back only shows a toast and keeps MainActivity; a second back finishes it
            // and kills the process.
            assertTrue(host.toasts().contains("再按一次返回键退出应用"));
            assertEquals(1, host.stack.size());
            host.back();
            assertTrue(host.stack.isEmpty());
            assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
            DocumentScanner.scanning = false;
            // Once the flag drops after leaving, refreshRunnable must not be posted to the handler
            // again within a second.
            assertFalse(host.waitFor(() -> main.handler.hasCallbacks(main.refreshRunnable), 1000));
        } finally {
            DocumentScanner.scanning = false;
        }
    }
}
