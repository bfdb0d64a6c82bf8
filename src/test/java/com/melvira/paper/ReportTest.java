/*
 * Checks the report screens for finished orders of a freshly logged-in user. The done helper
 * zeroes the server's job delay, creates and pays an order, and polls /paper/tempReport until its
 * state is 1, so the list screens find a finished report; SignedInTest restores the delay after
 * each test. The share helpers all open the right-hand share sheet. shared installs a package and
 * reads the file handed through the chooser, mailed reads the mail intent's text, and copied reads
 * the clipboard. The tests cover the check report page, the PDF viewer, the Word viewer and the
 * list labels.
 */
package com.melvira.paper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;

import com.melvira.paper.activity.CheckReportListActivity;
import com.melvira.paper.activity.PdfActivity;
import com.melvira.paper.activity.ReduceListActivity;
import com.melvira.paper.activity.ReportDetailActivity;
import com.melvira.paper.activity.SmartReduceActivity;
import com.melvira.paper.activity.WordActivity;
import com.melvira.paper.model.PaperModel;

import org.junit.Test;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Scanner;

public class ReportTest extends SignedInTest {
    /** A paid order whose job has run. */
    private String done(String path, String title) {
        server.jobDelayMs = 0;
        String orderId = order(path, title);
        post("/pay/notify", "orderId", orderId);
        // Both the check and the reduction paths are polled through tempReport; state 1 is what
        // these tests treat as a finished job.
        assertTrue(host.waitFor(() -> post("/paper/tempReport", "orderId", orderId).getJSONObject("data").getIntValue("state") == 1, 5000));
        return orderId;
    }

    /** The file the share button hands, through the chooser, to the app of the package. */
    private Uri shared(String button, String pkg) {
        PackageInfo app = new PackageInfo();
        app.packageName = pkg;
        // Installing the package in the shadow package manager gives the share a target, and the
        // assertion below expects the send intent to be addressed to it.
        shadowOf(host.app.getPackageManager()).installPackage(app);
        host.tap("right");
        host.find(button).performClick();
        // The chooser intent wraps the real send intent in EXTRA_INTENT, whose EXTRA_STREAM is the
        // file that gets shared.
        Intent send = shadowOf(host.app).peekNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        host.settle(100);
        assertEquals(pkg, send.getComponent().getPackageName());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    /** The text of the e-mail the share sheet's 邮件 hands to a mail app. */
    private String mailed() throws URISyntaxException {
        host.tap("right").tap("邮件");
        // The latest external intent is the mail one; it is stored as a URI string and parsed back
        // here.
        Intent mail = Intent.parseUri(host.externalIntents.get(host.externalIntents.size() - 1), 0);
        assertEquals("mailto:", mail.getDataString());
        return mail.getStringExtra(Intent.EXTRA_TEXT);
    }

    private String copied() {
        host.tap("right").tap("复制链接");
        // The copied text is the first item of the primary clip.
        return ((ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void finishedCheckReportOpensItsPageWhoseBarRequestsAReduction() {
        login();
        String orderId = done("/paper/submitTask", "论文一");
        host.start(new Intent(host.app, CheckReportListActivity.class));
        assertTrue(host.waitFor(() -> host.find("已检测") != null, 3000));
        // a success without data on a later page adds nothing
        ((CheckReportListActivity) host.activity()).handleData(null, 2);
        assertEquals(1, ((CheckReportListActivity) host.activity()).adapter.getItems().size());
        host.tap("查看报告");
        assertTrue(host.activity() instanceof ReportDetailActivity);
        // The report URL joins the server address, the order id and the session token as the PPU
        // query parameter.
        assertEquals(server.url() + "/h5/report/" + orderId + ".html?PPU=" + login.ppu, ((ReportDetailActivity) host.activity()).url);
        // The reduction button is absent until the page has finished loading, and is tapped after
        // pageFinished.
        assertNull(host.find("降低重复率"));

        host.pageFinished().tap("降低重复率");
        assertTrue(host.waitFor(() -> host.activity() instanceof SmartReduceActivity, 3000));
        assertEquals("论文一", ((android.widget.TextView) host.find("text_paper_title")).getText().toString());
    }

    @Test
    public void pdfReportWaitsForTheServerThenIsShownAndShared() throws Exception {
        login();
        // The delay is zeroed but the order is still unpaid, so after 300 ms the viewer has no
        // pages; paying it then lets the PDF load within the wait.
        server.jobDelayMs = 0;
        PaperModel paper = new PaperModel();
        paper.orderId = order("/paper/submitTask", "论文一");
        paper.title = "论文一";
        host.start(new Intent(host.app, PdfActivity.class).putExtra("PAPER_MODEL", paper));
        PdfActivity pdf = (PdfActivity) host.activity();
        host.settle(300);
        assertEquals(0, pdf.pdfView.getPageCount());
        post("/pay/notify", "orderId", paper.orderId);
        assertTrue(host.waitFor(() -> pdf.pdfView.getPageCount() > 0, 5000));
        assertTrue(pdf.pdfUrl.endsWith("/check_" + paper.orderId + ".pdf"));
        // The local copy sits in a 学术文档校对 folder under the same name as the last part of the URL.
        assertTrue(pdf.pdfFile.getPath().endsWith("/学术文档校对/check_" + paper.orderId + ".pdf"));

        // QQ and WeChat both receive the local file, while mail and copy hand over the remote URL.
        assertEquals(pdf.pdfFile, new File(shared("QQ", "com.tencent.mobileqq").getPath()));
        assertEquals(pdf.pdfFile, new File(shared("微信", "com.tencent.mm").getPath()));
        assertEquals(pdf.pdfUrl, mailed());
        assertEquals(pdf.pdfUrl, copied());
    }

    @Test
    public void reducedPaperOpensInTheWordViewerAndIsShared() throws Exception {
        login();
        String orderId = done("/reduce/submitReduce", "论文二");
        host.start(new Intent(host.app, ReduceListActivity.class));
        assertTrue(host.waitFor(() -> host.find("已完成") != null, 3000));
        ((ReduceListActivity) host.activity()).handleListData(null, 2);
        assertEquals(1, ((ReduceListActivity) host.activity()).adapter.getItems().size());
        host.tap("查看报告");
        assertTrue(host.waitFor(() -> host.activity() instanceof WordActivity, 3000));
        WordActivity word = (WordActivity) host.activity();
        assertTrue(host.waitFor(() -> word.shareUrl != null && shadowOf(word.webView).getLastLoadedUrl() != null, 3000));
        String page = shadowOf(word.webView).getLastLoadedUrl();
        // The viewer loads the converted HTML page named by 51_ and the order id; fetching that
        // page confirms it contains the paper's title.
        assertEquals(server.url() + "/fileConverter/html/51_" + orderId + ".html", page);
        try (Scanner html = new Scanner(new URL(page).openStream(), "UTF-8")) {
            assertTrue(html.useDelimiter("\\A").next().contains("论文二"));
        }

        // QQ gets the path of the share URL as its file, while mail and copy hand over the .docx
        // URL.
        assertEquals(word.shareUrl, shared("QQ", "com.tencent.mobileqq").getPath());
        assertTrue(word.docUrl.endsWith("/reduce_" + orderId + ".docx"));
        assertEquals(word.docUrl, mailed());
        assertEquals(word.docUrl, copied());
    }

    @Test
    public void listsLabelPapersByTheirJobAndLinkOnlyFinishedOnes() {
        login();
        done("/paper/submitTask", "完成");
        done("/reduce/submitReduce", "完成");
        // A 60-second delay keeps the next two paid jobs running during the test, so each list
        // shows one finished and one unfinished item.
        server.jobDelayMs = 60000;
        post("/pay/notify", "orderId", order("/paper/submitTask", "检测"));
        post("/pay/notify", "orderId", order("/reduce/submitReduce", "降重"));

        host.start(new Intent(host.app, CheckReportListActivity.class));
        assertTrue(host.waitFor(() -> host.find("检测中") != null, 3000));
        assertTrue(host.find("已检测") != null);
        // Only the finished item shows its report link, so exactly one visible link is counted.
        assertEquals(1, visible(((CheckReportListActivity) host.activity()).recyclerView, "reportTextView"));
        host.start(new Intent(host.app, ReduceListActivity.class));
        assertTrue(host.waitFor(() -> host.find("未降重") != null, 3000));
        assertTrue(host.find("已完成") != null);
        assertEquals(1, visible(((ReduceListActivity) host.activity()).listView, "paperReportText"));
    }

    /**
     * Counts rows whose view, resolved by id name at run time, exists and is shown; only attached
     * child rows are looked at.
     */
    private int visible(androidx.recyclerview.widget.RecyclerView list, String id) {
        int count = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View link = list.getChildAt(i).findViewById(host.app.getResources().getIdentifier(id, "id", host.app.getPackageName()));
            if (link != null && link.isShown()) count++;
        }
        return count;
    }
}
