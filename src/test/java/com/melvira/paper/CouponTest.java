/*
 * Drives the coupon flow end to end through AppHost: each test logs in a mobile number no other
 * test uses, opens the exchange screen from the member tab, then checks both the screens and the
 * server's remaining card codes. One test follows an exchanged code through the coupon list into a
 * check order; the other checks that blank input never enables submit and that an unknown code
 * changes nothing.
 */
package com.melvira.paper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.melvira.paper.activity.ExchangeCouponActivity;
import com.melvira.paper.activity.MainActivity;
import com.melvira.paper.activity.MyCouponListActivity;
import com.melvira.paper.activity.PaySucceedActivity;

import org.junit.Test;

import java.util.Collections;
import java.util.List;

/** Exchanging a card code for a coupon, the coupon list, the coupon paying the next order. */
public class CouponTest extends AppTest {
    /**
     * Stores consent first, so the launcher reaches MainActivity without the privacy dialog in the
     * way.
     */
    private void openExchange(String mobile) {
        consent();
        host.launchLauncher();
        assertTrue(host.waitFor(() -> host.activity() instanceof MainActivity, 5000));
        LoginTest.logInByMobile(host, server, mobile);
        host.tap("会员中心").tap("ll_exchange");
        assertTrue(host.activity() instanceof ExchangeCouponActivity);
    }

    private String text(String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    @Test
    public void anExchangedCodeListsItsCouponThatPaysTheNextOrder() {
        openExchange("13800001511");
        // Takes the first code of the check kind; get() throws if the server holds none, failing
        // the test before any tap.
        String card = server.cardCodes().stream().filter(code -> code.startsWith("PAPER-CHECK-")).findFirst().get();
        // The spaces around the code still give a success. After it, the emptied field and the
        // code gone from the server show that the code was spent.
        host.type("editCard", " " + card + " ").tap("buttonSubmit");
        assertTrue(host.waitFor(() -> host.toasts().contains("兑换成功，获得1张查重券"), 5000));
        assertEquals("", text("editCard"));
        assertFalse(server.cardCodes().contains(card));
        host.back().tap("tv_coupon");
        assertTrue(host.activity() instanceof MyCouponListActivity);
        assertTrue(host.waitFor(() -> host.find("couponLimitTextView") != null, 5000));
        assertEquals("查重券", text("couponLimitTextView"));
        assertEquals("可免费检测一篇论文", text("couponDescTextView"));
        assertTrue(text("couponTimeTextView").startsWith("有效期："));
        // a success without data on a later page adds nothing
        ((MyCouponListActivity) host.activity()).handleCouponList(null, 2);
        // The list still holds exactly the one coupon from the first load.
        assertEquals(1, ((MyCouponListActivity) host.activity()).adapter.getItems().size());
        host.back().tap("论文检测").tap("btn_go").tap("btn_use_text");
        host.type("edit_title", "用券检测的论文").type("edit_author", "王五")
                .type("edit_paper_content", String.join("", Collections.nCopies(50, "高校图书馆的数字化服务正在改变读者的阅读方式。")));
        // Fifty copies of one sentence fill the content field. With a coupon held, submitting
        // lands on PaySucceedActivity showing coupon_hint.
        host.tap("button_submit");
        assertTrue(host.waitFor(() -> host.activity() instanceof PaySucceedActivity, 5000));
        assertEquals(View.VISIBLE, host.find("coupon_hint").getVisibility());
    }

    @Test
    public void emptyOrUnknownCodesAreRefused() {
        openExchange("13800001512");
        List<String> cards = server.cardCodes();
        assertFalse(host.find("buttonSubmit").isEnabled());
        host.type("editCard", "   ");
        assertFalse(host.find("buttonSubmit").isEnabled());
        host.type("editCard", "PAPER-CHECK-NONE").tap("buttonSubmit");
        assertTrue(host.waitFor(() -> host.toasts().contains("兑换码无效"), 5000));
        // The refused code stays in the field and the server's codes are unchanged.
        assertEquals("PAPER-CHECK-NONE", text("editCard"));
        assertEquals(cards, server.cardCodes());
    }
}
