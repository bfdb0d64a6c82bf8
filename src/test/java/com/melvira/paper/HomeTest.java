/*
 * Checks the home tab through fields of MainActivity's HomePaperFragment. The first test covers
 * the banners and images loaded at launch, an answer with no banners, and a paid paper that
 * appears after a pull and opens its report page. The second test taps each home button while
 * logged out, expecting LoginActivity each time, then taps them again logged in, expecting each
 * button's own screen.
 */
package com.melvira.paper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.melvira.paper.activity.CheckReportListActivity;
import com.melvira.paper.activity.InviteFriendsActivity;
import com.melvira.paper.activity.LoginActivity;
import com.melvira.paper.activity.MainActivity;
import com.melvira.paper.activity.PaperUploadActivity;
import com.melvira.paper.activity.ReportDetailActivity;
import com.melvira.paper.fragment.HomePaperFragment;
import com.melvira.paper.model.HomeModel;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import app.session.SessionStore;

/** The home tab: server content, the user's papers, the cover and the three buttons. */
public class HomeTest extends AppTest {
    private HomePaperFragment launchHome() {
        consent();
        host.launchLauncher();
        // Waits for the home text as well as MainActivity, so the fragment's content has arrived
        // before its fields are read.
        assertTrue(host.waitFor(() -> host.activity() instanceof MainActivity && host.find("我的检测报告") != null, 5000));
        return ((MainActivity) host.activity()).homeFragment;
    }

    @Test
    public void homeShowsServerContentAndOwnPapersAfterPull() throws IOException {
        HomePaperFragment home = launchHome();
        assertEquals(Arrays.asList(server.url() + "/static/banner1.png", server.url() + "/static/banner2.png"), home.bannerAdapter.getItems());
        // A non-zero child count and height show the banners were laid out, not only handed to the
        // adapter.
        assertTrue(home.bannerRecycler.getChildCount() > 0 && home.bannerRecycler.getHeight() > 0);
        assertTrue(host.waitFor(() -> home.bottomImage.getDrawable() != null, 5000));
        assertEquals(View.VISIBLE, home.topImage.getVisibility());
        // an answer without banners shows none
        HomeModel noBanners = new HomeModel();
        noBanners.topData = new ArrayList<>();
        // Calls showHome directly with an empty topData. The settle lets the recycler lay out
        // again before its children are counted.
        home.showHome(noBanners);
        host.settle(100);
        assertEquals(0, home.bannerRecycler.getChildCount());
        LoginTest.logInByMobile(host, server, "13800000911");
        // The order is created and paid by direct server calls outside the UI, so it shows only
        // after the forced refresh below.
        String orderId = LoginTest.paidCheckOrder(SessionStore.instance.getLoginModel().ppu, "首页上的论文");
        home.refreshLayout.autoRefresh();
        assertTrue(host.waitFor(() -> host.find("论文题目: 首页上的论文") != null, 5000));
        host.tap("论文题目: 首页上的论文");
        assertTrue(host.activity() instanceof ReportDetailActivity);
        // The report URL is the order id from above with the session's ppu appended as a query
        // parameter.
        assertEquals(server.url() + "/h5/report/" + orderId + ".html?PPU=" + SessionStore.instance.getLoginModel().ppu,
                shadowOf((WebView) host.find("webView")).getLastLoadedUrl());
    }

    @Test
    public void buttonsAndCoverAskForLoginFirst() {
        launchHome();
        for (String button : new String[]{"btn_go", "btn_upload", "img_my_order", "img_top"}) {
            host.tap(button);
            assertTrue(button, host.activity() instanceof LoginActivity);
            host.back();
        }
        LoginTest.logInByMobile(host, server, "13800000912");
        host.tap("btn_go");
        // checkType tells the two entry points apart: btn_go opens the upload screen with 0 and
        // btn_upload with 1.
        assertEquals(0, ((PaperUploadActivity) host.activity()).checkType);
        host.back().tap("btn_upload");
        assertEquals(1, ((PaperUploadActivity) host.activity()).checkType);
        host.back().tap("img_my_order");
        assertTrue(host.activity() instanceof CheckReportListActivity);
        host.back().tap("img_top");
        assertTrue(host.activity() instanceof InviteFriendsActivity);
        assertEquals("https://static.app.example/h5/liebian/index.html#/", shadowOf((WebView) host.find("webManage")).getLastLoadedUrl());
    }
}
