/*
 * Checks the member tab logged out and logged in, through the MemberCenterFragment held by
 * MainActivity. Logged out, two rows are absent and each remaining row leads to LoginActivity.
 * Logged in, the name, coupon count and member label come from the account, and each row opens its
 * own screen. A last test marks the number as VIP on the server and expects the VIP label and
 * arrow after a pull.
 */
package com.melvira.paper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melvira.paper.activity.CheckReportListActivity;
import com.melvira.paper.activity.ContactServiceActivity;
import com.melvira.paper.activity.ExchangeCouponActivity;
import com.melvira.paper.activity.InviteFriendsActivity;
import com.melvira.paper.activity.LoginActivity;
import com.melvira.paper.activity.MainActivity;
import com.melvira.paper.activity.MyCouponListActivity;
import com.melvira.paper.activity.OrderRecordListActivity;
import com.melvira.paper.activity.ReduceListActivity;
import com.melvira.paper.activity.SettingActivity;
import com.melvira.paper.activity.WebViewActivity;
import com.melvira.paper.fragment.MemberCenterFragment;

import org.junit.Test;

/** The member tab logged out and logged in, its rows, its theme from /mine/home. */
public class MemberTest extends AppTest {
    private MemberCenterFragment launchMember(String mobile) {
        consent();
        host.launchLauncher();
        assertTrue(host.waitFor(() -> host.activity() instanceof MainActivity, 5000));
        if (mobile != null) LoginTest.logInByMobile(host, server, mobile);
        host.tap("会员中心").settle(300);
        // Index 1 of fragments is the member tab; the cast fails if that order changes.
        return (MemberCenterFragment) ((MainActivity) host.activity()).fragments.get(1);
    }

    private String text(String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    @Test
    public void loggedOutRowsAskForLogin() {
        launchMember(null);
        assertEquals("点击登录", text("tv_name"));
        assertEquals("优惠券", text("tv_coupon"));
        // ll_exchange and textpic3 are not shown at all until the user logs in.
        assertNull(host.find("ll_exchange"));
        assertNull(host.find("textpic3"));
        for (String row : new String[]{"tv_coupon", "tv_report", "tv_reduce", "tv_order", "iv_cover"}) {
            host.tap(row);
            assertTrue(row, host.activity() instanceof LoginActivity);
            host.back();
        }
    }

    @Test
    public void loggedInShowsTheUserAndEveryRowOpensItsScreen() {
        launchMember("13800000921");
        assertEquals("13800000921", text("tv_name"));
        // A new account holds no coupons, so the count reads zero.
        assertEquals("优惠券0张 >", text("tv_coupon"));
        assertEquals("开通会员", text("tv_member"));
        Object[][] rows = {{"tv_coupon", MyCouponListActivity.class}, {"tv_report", CheckReportListActivity.class},
                {"tv_reduce", ReduceListActivity.class}, {"tv_order", OrderRecordListActivity.class},
                {"rl_kefu", ContactServiceActivity.class}, {"ll_exchange", ExchangeCouponActivity.class},
                {"textpic4", WebViewActivity.class}, {"textpic3", SettingActivity.class}, {"iv_cover", InviteFriendsActivity.class}};
        for (Object[] row : rows) {
            host.tap((String) row[0]);
            Activity shown = host.activity();
            // The row id is the assertion message, so a failure names the row that opened the
            // wrong screen.
            assertEquals(row[0].toString(), row[1], shown.getClass());
            if (shown instanceof WebViewActivity) {
                assertEquals("http://h5.site.example/faq.html?title=常见问题", shadowOf((WebView) host.find("webView")).getLastLoadedUrl());
            }
            // Each screen is finished directly and MainActivity checked, so every row starts from
            // the same place.
            shown.finish();
            host.settle(100);
            assertTrue(host.activity() instanceof MainActivity);
        }
        // the member data loaded on the way to the home tab leaves the home tab's status bar
        host.tap("论文检测").settle(1500);
        // After the switch back, the status bar must show app_theme_red, whatever the member tab
        // applied.
        assertEquals(ContextCompat.getColor(host.app, R.color.app_theme_red), host.activity().getWindow().getStatusBarColor());
    }

    @Test
    public void aMemberGetsTheVipThemeOnPull() {
        MemberCenterFragment member = launchMember("13800000922");
        assertEquals(View.GONE, member.arrowView.getVisibility());
        // The VIP mark changes only on the server, so the label and arrow update only after the
        // forced pull.
        server.vipMobiles.add("13800000922");
        member.refreshLayout.autoRefresh();
        assertTrue(host.waitFor(() -> "续费会员".equals(text("tv_member")), 5000));
        assertEquals(View.VISIBLE, member.arrowView.getVisibility());
    }
}
