/*
 * Pays orders of a freshly logged-in user through the payment screen. The WeChat test submits
 * pasted text, gets the failure toast, and checks that the order is still unpaid on the server. It
 * then marks the order paid on the server and starts the WeChat result activity with an empty
 * PayResp bundle, which must lead to the success screen as the only activity left. The second test
 * opens payment for a reduction order and checks that the Alipay choice also fails and leaves the
 * order unpaid.
 */
package com.melvira.paper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.melvira.paper.activity.PayActivity;
import com.melvira.paper.activity.PaySucceedActivity;
import com.melvira.paper.activity.TextCheckActivity;
import com.melvira.paper.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;

public class PayTest extends SignedInTest {
    @Test
    public void pastedTextCheckIsPaidWithWeChat() {
        login();
        host.start(new Intent(host.app, TextCheckActivity.class).putExtra("TYPE", 0));
        host.type("edit_title", "论文").type("edit_author", "张三").type("edit_paper_content", TEXT).tap("提交检测");
        assertTrue(host.waitFor(() -> host.activity() instanceof PayActivity, 5000));
        String orderId = ((PayActivity) host.activity()).orderId;

        host.tap("立即支付");
        assertTrue(host.waitFor(() -> host.toasts().contains("微信支付失败"), 5000));
        assertTrue(host.activity() instanceof PayActivity);
        assertTrue(unpaidOnServer(orderId));

        // The order is marked paid on the server before the result activity is started.
        post("/pay/notify", "orderId", orderId);
        Bundle answer = new Bundle();
        new PayResp().toBundle(answer);
        host.start(new Intent(host.app, WXPayEntryActivity.class).putExtras(answer));
        assertTrue(host.waitFor(() -> host.activity() instanceof PaySucceedActivity, 2000));
        // A stack of one activity means the earlier screens were closed.
        assertEquals(1, host.stack.size());
        assertTrue(host.find("支付成功，论文检测中") != null);
    }

    @Test
    public void alipayAnswersUnpaid() {
        login();
        String orderId = order("/reduce/submitReduce", "论文");
        // ORDER_ID with TYPE 1 opens payment directly for an order made by the server call.
        host.start(new Intent(host.app, PayActivity.class).putExtra("ORDER_ID", orderId).putExtra("TYPE", 1));
        host.tap("支付宝支付").tap("立即支付");
        assertTrue(host.waitFor(() -> host.toasts().contains("支付失败!"), 5000));
        assertTrue(host.activity() instanceof PayActivity);
        assertTrue(unpaidOnServer(orderId));
    }
}
