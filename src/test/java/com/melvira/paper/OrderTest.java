/*
 * Drives the order-record screen against the test server and checks what its two tabs show. Each
 * test logs in through the UI with its own mobile number, then creates orders with direct server
 * calls and opens the list from the member tab. The unpaid tab is fragment 0 and the paid tab is
 * fragment 1. logIn stores the session token ppu, which unpaidOrder and every direct post in the
 * tests use, so logIn must run first. The tests cover cancelling, paying, answers without data,
 * recreating the screen, and paging ten orders then one more.
 */
package com.melvira.paper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melvira.paper.activity.MainActivity;
import com.melvira.paper.activity.OrderRecordListActivity;
import com.melvira.paper.activity.PayActivity;
import com.melvira.paper.fragment.OrderNoPayFragment;
import com.melvira.paper.fragment.OrderPayedFragment;
import com.melvira.paper.model.OrderModel;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.session.SessionStore;

/** The order records, unpaid and paid, paged; cancelling and paying an unpaid order. */
public class OrderTest extends AppTest {
    /**
     * Session token of the logged-in user, passed to the direct server calls the tests make.
     */
    private String ppu;

    private void logIn(String mobile) {
        consent();
        host.launchLauncher();
        assertTrue(host.waitFor(() -> host.activity() instanceof MainActivity, 5000));
        LoginTest.logInByMobile(host, server, mobile);
        // Read only after the UI login has finished, because the token is taken from the stored
        // login model.
        ppu = SessionStore.instance.getLoginModel().ppu;
    }

    private void showOrders() {
        host.tap("会员中心").tap("tv_order");
        assertTrue(host.activity() instanceof OrderRecordListActivity);
        // Either condition ends the wait: titles if the first tab loaded orders, or its visible
        // state view if it loaded none, as for a user whose only order is paid.
        assertTrue(host.waitFor(() -> !titles(0).isEmpty() || unpaid().stateView.getVisibility() == View.VISIBLE, 5000));
    }

    private OrderNoPayFragment unpaid() {
        // Index 0 is the unpaid tab; titles(1) reads index 1 for the paid one.
        return (OrderNoPayFragment) ((OrderRecordListActivity) host.activity()).fragments.get(0);
    }

    /** The order titles the tab lists. */
    private List<String> titles(int tab) {
        List<String> titles = new ArrayList<>();
        // The adapter's list can be null before the first load, so an empty list is returned
        // instead of failing.
        List<OrderModel> items = tab == 0 ? unpaid().adapter.getItems()
                : ((OrderPayedFragment) ((OrderRecordListActivity) host.activity()).fragments.get(1)).adapter.getItems();
        if (items != null) for (OrderModel order : items) titles.add(order.title);
        return titles;
    }

    private JsonObject unpaidOrder(String title) throws IOException {
        // Submitting a check task on the server leaves an unpaid order; the returned data holds
        // orderId, payAmount and costAmount, which the pay test compares with the screen.
        return LoginTest.post("/paper/submitTask", ppu, "title", title, "author", "李四", "content",
                "本文讨论高校图书馆的数字化服务。读者的需求正在发生变化。").getAsJsonObject("data");
    }

    @Test
    public void tabsListUnpaidAndPaidOrdersAndACancelReloads() throws IOException {
        logIn("13800001501");
        // One order stays unpaid and one is paid through the helper, so each tab should list
        // exactly one title.
        unpaidOrder("未付的论文");
        LoginTest.paidCheckOrder(ppu, "已付的论文");
        showOrders();
        assertTrue(host.waitFor(() -> titles(0).equals(List.of("未付的论文")), 5000));
        host.tap("已支付");
        assertTrue(host.waitFor(() -> titles(1).equals(List.of("已付的论文")), 5000));
        // Cancels the only unpaid order through its confirm dialog; the success toast together
        // with an emptied tab shows that the list was reloaded.
        host.tap("未支付").tap("cancelOrderBtn").tap("okBtn");
        assertTrue(host.waitFor(() -> host.toasts().contains("取消订单成功") && titles(0).isEmpty(), 5000));
        assertEquals(View.VISIBLE, unpaid().stateView.getVisibility());
        // The server's status 0 history confirms that the cancel reached the server, not only the
        // screen.
        assertEquals(0, LoginTest.post("/order/history", ppu, "status", "0").getAsJsonObject("data").getAsJsonArray("listData").size());
    }

    @Test
    public void payOpensThePaymentWithTheOrdersPrices() throws IOException {
        logIn("13800001502");
        JsonObject order = unpaidOrder("要付的论文");
        showOrders();
        host.tap("payBtn");
        assertTrue(host.activity() instanceof PayActivity);
        // The payment screen must carry the order's id, show payAmount as ￥amount/篇, and show
        // costAmount unchanged as the real price.
        assertEquals(order.get("orderId").getAsString(), ((PayActivity) host.activity()).orderId);
        assertEquals("￥" + order.get("payAmount").getAsString() + "/篇", ((TextView) host.find("price")).getText().toString());
        assertEquals(order.get("costAmount").getAsString(), ((TextView) host.find("real_price")).getText().toString());
    }

    @Test
    public void cancelRefusedByTheServerKeepsTheOrder() throws IOException {
        logIn("13800001503");
        String orderId = unpaidOrder("另一台手机付了的论文").get("orderId").getAsString();
        showOrders();
        // paid meanwhile, so the server refuses to cancel it
        LoginTest.post("/pay/notify", ppu, "orderId", orderId);
        // The server refuses this cancel, so the failure toast appears, the list keeps the order,
        // and the status 1 history holds it.
        host.tap("cancelOrderBtn").tap("okBtn");
        assertTrue(host.waitFor(() -> host.toasts().contains("取消订单失败"), 5000));
        assertEquals(List.of("另一台手机付了的论文"), titles(0));
        assertEquals(1, LoginTest.post("/order/history", ppu, "status", "1").getAsJsonObject("data").getAsJsonArray("listData").size());
    }

    @Test
    public void anAnswerWithoutDataIsAnEmptyPageAndARecreatedScreenKeepsItsTabs() throws IOException {
        logIn("13800001505");
        LoginTest.paidCheckOrder(ppu, "已付的论文");
        showOrders();
        host.tap("已支付");
        assertTrue(host.waitFor(() -> titles(1).equals(List.of("已付的论文")), 5000));
        OrderPayedFragment paid = (OrderPayedFragment) ((OrderRecordListActivity) host.activity()).fragments.get(1);
        // A null answer for page 2 must leave the paid list unchanged, while a null answer for
        // page 1 leaves the unpaid tab empty with its state view shown.
        paid.onOrdersLoaded(null, 2);
        assertEquals(List.of("已付的论文"), titles(1));
        unpaid().onOrdersLoaded(null, 1);
        assertEquals(View.VISIBLE, unpaid().stateView.getVisibility());

        // Recreating the activity rebuilds its fragments. The restored paid tab is looked up in
        // the fragment manager, and after the tabs are tapped it must reload its single order.
        host.top().recreate();
        host.settle(600).tap("未支付").tap("已支付");
        OrderPayedFragment restored = null;
        for (Fragment fragment : ((OrderRecordListActivity) host.activity()).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof OrderPayedFragment) restored = (OrderPayedFragment) fragment;
        }
        // Copied into an effectively final local so that the wait lambda can capture it.
        OrderPayedFragment shown = restored;
        assertTrue(host.waitFor(() -> shown.adapter.getItems() != null && shown.adapter.getItems().size() == 1
                && "已付的论文".equals(shown.adapter.getItems().get(0).title), 5000));
    }

    @Test
    public void unpaidOrdersLoadPageByPage() throws IOException {
        logIn("13800001504");
        // Eleven orders are one more than the first page shows; the newest, 论文11, is listed first.
        for (int i = 1; i <= 11; i++) unpaidOrder("论文" + i);
        showOrders();
        assertEquals(10, titles(0).size());
        assertEquals("论文11", titles(0).get(0));
        // No end-of-list marker is shown while a further page exists.
        assertNull(host.find("没有更多了"));
        // Loading more fetches the second page, which puts the oldest order at index 10 and gives
        // the adapter its footer.
        unpaid().refreshLayout.autoLoadMore();
        assertTrue(host.waitFor(() -> titles(0).size() == 11, 5000));
        assertEquals("论文1", titles(0).get(10));
        assertTrue(unpaid().adapter.hasFooter);
    }
}
