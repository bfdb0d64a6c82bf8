/*
 * Exercises getting a paper into an order: picking a .docx from phone storage, typing the text in,
 * and the steps up to payment. paperOnPhone writes a generated .docx with a title, an author and
 * the 1170-character TEXT to a storage path. openUpload starts the upload screen with a TYPE and
 * lets it settle. The tab helper switches the picker's tab, waits for its adapter to load, and
 * returns the names sorted, so the order of files on disk does not matter. The tests cover the tab
 * filters, an upload answer that is not JSON, the checks on pasted text, a reduction by text, and
 * payment by a redeemed card.
 */
package com.melvira.paper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.melvira.paper.activity.FileDirectoryActivity;
import com.melvira.paper.activity.PaperUploadActivity;
import com.melvira.paper.activity.PayActivity;
import com.melvira.paper.activity.PaySucceedActivity;
import com.melvira.paper.activity.SmartReduceActivity;
import com.melvira.paper.activity.TextCheckActivity;
import com.melvira.paper.fragment.FileDirectoryFragment;
import com.melvira.paper.model.FileModel;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ui.widget.LoadingDialog;
import app.util.LoadingHelper;
import stubserver.Docs;

public class UploadTest extends SignedInTest {
    private void paperOnPhone(String path) throws Exception {
        host.putFile(path, Docs.docx("人工智能与教育", "张三", Arrays.asList("第一章 绪论", TEXT)));
    }

    private void openUpload(int type) {
        host.start(new Intent(host.app, PaperUploadActivity.class).putExtra("TYPE", type));
        host.settle(400);
    }

    private String shown(String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    /** The names of the files a tab of the file list shows. */
    private List<String> tab(String name, int index) {
        host.tap(name);
        // The tab index picks the fragment; the tests pair 全部 with 0, 微信 with 1, QQ with 2, 我的文档
        // with 3 and WPS with 4.
        FileDirectoryFragment list = (FileDirectoryFragment) ((FileDirectoryActivity) host.activity()).fragments.get(index);
        assertTrue(host.waitFor(() -> list.adapter.getItems() != null, 3000));
        List<String> names = new ArrayList<>();
        // The adapter's items are untyped, hence the cast to FileModel.
        for (Object file : list.adapter.getItems()) names.add(((FileModel) file).file.getName());
        names.sort(null);
        return names;
    }

    @Test
    public void paperOnThePhoneIsPickedUploadedAndSubmittedForACheck() throws Exception {
        login();
        paperOnPhone("Android/data/com.tencent.mm/MicroMsg/Download/wechat.docx");
        paperOnPhone("Android/data/com.tencent.mobileqq/Tencent/QQfile_recv/qq.docx");
        paperOnPhone("Documents/mine.docx");
        paperOnPhone("WPS/wps.docx");
        // A .txt file must appear in no tab, which the 全部 list of exactly four .docx names
        // confirms.
        host.putFile("Documents/notes.txt", new byte[]{'x'});
        openUpload(0);
        host.tap("选择手机文件");
        assertTrue(host.activity() instanceof FileDirectoryActivity);
        // Each file lies under the folder its tab filters on, so every tab except 全部 shows a
        // single name.
        assertEquals(Arrays.asList("mine.docx", "qq.docx", "wechat.docx", "wps.docx"), tab("全部", 0));
        assertEquals(Arrays.asList("wechat.docx"), tab("微信", 1));
        assertEquals(Arrays.asList("mine.docx"), tab("我的文档", 3));
        assertEquals(Arrays.asList("wps.docx"), tab("WPS", 4));
        assertEquals(Arrays.asList("qq.docx"), tab("QQ", 2));
        host.tap("qq.docx");
        assertTrue(host.waitFor(() -> host.find("fileNameView") != null, 2000));
        assertTrue(host.activity() instanceof PaperUploadActivity);
        assertEquals("qq.docx", shown("fileNameView"));
        host.tap("下一步");
        assertTrue(host.waitFor(() -> host.find("titleEdit") != null, 5000));
        // The title is filled in from the document, but the author must be typed: an empty author
        // is refused with a toast, and the screen stays.
        assertEquals("人工智能与教育", shown("titleEdit"));
        host.tap("下一步");
        assertEquals("作者不能为空", host.toasts().get(host.toasts().size() - 1));
        host.type("authorEdit", "张三").tap("下一步");
        assertTrue(host.waitFor(() -> host.activity() instanceof PayActivity, 5000));
        // A check order for this paper is shown at ￥29.90 per paper.
        assertEquals("￥29.90/篇", shown("price"));
    }

    @Test
    public void anUploadAnsweredWithAPageInsteadOfJsonFailsAndHidesTheLoading() throws Exception {
        login();
        paperOnPhone("Documents/paper.docx");
        openUpload(0);
        host.tap("选择手机文件");
        assertTrue(host.waitFor(() -> host.find("paper.docx") != null, 3000));
        host.tap("paper.docx");
        assertTrue(host.waitFor(() -> host.find("nextStepBtn") != null, 2000));
        // A loading dialog shown beforehand must be dismissed by the failed upload, and the
        // helper's field must end up null.
        LoadingHelper.showLoading(host.activity());
        LoadingDialog earlier = LoadingHelper.loadingDialog;
        // a proxy on the way answers with a page of its own
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", exchange -> {
            byte[] page = "<html>维护中</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        proxy.start();
        // Pointing the paper.server property at the proxy sends the upload there. The finally
        // block restores the real server and stops the proxy even when an assertion fails, so
        // later tests use the real server.
        System.setProperty("paper.server", "http://127.0.0.1:" + proxy.getAddress().getPort());
        try {
            host.tap("下一步");
            // Checked right after the tap: the earlier dialog is no longer showing.
            assertFalse(earlier.isShowing());
            assertTrue(host.waitFor(() -> host.toasts().contains("网络请求失败，请稍后重试"), 5000));
        } finally {
            System.setProperty("paper.server", server.url());
            proxy.stop(0);
        }
        assertNull(LoadingHelper.loadingDialog);
        // The upload screen stays open with its next button.
        assertNotNull(host.find("nextStepBtn"));
    }

    @Test
    public void pastedTextNeedsTitleAuthorAndAThousandCharacters() {
        login();
        openUpload(0);
        host.tap("btn_use_text");
        assertTrue(host.activity() instanceof TextCheckActivity);
        // The first submit lacks a title and the second has 999 characters, one below the minimum;
        // exactly these two toasts appear, in this order.
        host.type("edit_author", "张三").type("edit_paper_content", TEXT).tap("提交检测");
        host.type("edit_title", "论文").type("edit_paper_content", TEXT.substring(0, 999)).tap("提交检测");
        assertEquals(Arrays.asList("请输入论文标题", "字数不能低于1000字"), host.toasts());
        assertTrue(host.activity() instanceof TextCheckActivity);
    }

    @Test
    public void pastedTextForAReductionShowsTheOrderPaysAndLeavingAsksFirst() {
        login();
        openUpload(0);
        // Choosing rb_text before the text entry makes the submit lead to the reduction screen
        // instead of payment.
        host.tap("rb_text").tap("btn_use_text");
        host.type("edit_title", "论文").type("edit_author", "张三").type("edit_paper_content", TEXT).tap("提交检测");
        assertTrue(host.waitFor(() -> host.activity() instanceof SmartReduceActivity, 5000));
        assertEquals("论文", shown("text_paper_title"));
        // The word count equals the 1170 characters of TEXT, and the order is priced at 20.00.
        assertEquals("1170", shown("text_word_count"));
        assertEquals("20.00", shown("text_order_price"));

        // Leaving with an unpaid order asks first; 继续支付 keeps the order, and 立即支付 opens payment at
        // the same 20.00元.
        host.back();
        assertNotNull(host.find("订单尚未支付，确定退出吗？"));
        host.tap("继续支付").tap("立即支付");
        assertTrue(host.activity() instanceof PayActivity);
        assertEquals("20.00元", shown("price"));
    }

    @Test
    public void aCouponPaysTheUploadedPaperAtOnce() throws Exception {
        login();
        // A reduction card from the server's codes is redeemed, so the next reduction order needs
        // no payment.
        String card = server.cardCodes().stream().filter(c -> c.startsWith("PAPER-REDUCE-")).findFirst().get();
        post("/user/exchange", "card", card);
        paperOnPhone("Documents/paper.docx");
        // TYPE 1 leads to the reduction radio being preselected, as checked below.
        openUpload(1);
        host.tap("选择手机文件");
        assertTrue(host.waitFor(() -> host.find("paper.docx") != null, 3000));
        host.tap("paper.docx");
        assertTrue(host.waitFor(() -> host.find("nextStepBtn") != null, 2000));
        host.tap("下一步");
        assertTrue(host.waitFor(() -> host.find("titleEdit") != null, 5000));
        assertTrue(((android.widget.RadioButton) host.find("reduceCheckRadio")).isChecked());
        host.type("authorEdit", "张三").tap("下一步");
        // With the card, submitting goes straight to the success screen, which shows the coupon
        // hint and is the only activity left.
        assertTrue(host.waitFor(() -> host.activity() instanceof PaySucceedActivity, 5000));
        assertEquals(View.VISIBLE, host.find("coupon_hint").getVisibility());
        assertEquals(1, host.stack.size());
    }
}
