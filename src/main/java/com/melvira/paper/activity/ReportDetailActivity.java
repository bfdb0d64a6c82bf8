/*
 * Shows a report page in a WebView and offers two follow-up actions for the paper behind it.
 * initView reads the page address and the PaperModel from the Intent and closes at once if either
 * is missing. It then ties page start, progress and finish events to the progress bar and bottom
 * bar, appends the logged-in user's PPU token to the address and loads it. The bottom bar stays
 * hidden until a page finishes and is then shown only when the stored address is not a demo page;
 * the same check decides whether its two buttons get listeners.
 */
package com.melvira.paper.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.net.HttpClient;
import app.net.ResultCallback;
import app.session.SessionStore;
import app.util.Logger;
import app.util.LoadingHelper;
import app.util.ToastUtil;

import com.melvira.paper.R;
import com.melvira.paper.model.LoginModel;
import com.melvira.paper.model.PaperModel;
import com.melvira.paper.model.ReduceRepeatModel;

import java.util.HashMap;
import java.util.Map;

/**
 * 报告详情
 */
public class ReportDetailActivity extends BaseActivity {
    public WebView webView;
    public ProgressBar progressBar;
    public View bottomBar;
    /**
     * Once initView has run, this holds the address with the PPU parameter already appended.
     * updateBottomBarVisibility reads this field, not the address of the page that just finished.
     */
    public String url;
    public PaperModel paperModel;

    /**
     * Static accessor used by the anonymous WebView clients to reach this activity's progress bar.
     */
    public static ProgressBar getProgressBar(ReportDetailActivity activity) {
        return activity.progressBar;
    }

    public static void refreshBottomBar(ReportDetailActivity activity) {
        activity.updateBottomBarVisibility();
    }

    /**
     * Replaces the WebView cookie store's contents with the login token for the given address.
     * Session cookies and then all cookies are removed, PPU is set only when a user is logged in,
     * and the store is written out. On Lollipop and later CookieManager.flush persists the
     * changes; older releases use CookieSyncManager, whose createInstance call must come before
     * getInstance.
     */
    public static void setCookies(Context context, String url) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // 清除所有的会话cookie
            cookieManager.removeSessionCookies(null);
            cookieManager.flush();
        } else {
            cookieManager.removeSessionCookie();
            CookieSyncManager.getInstance().sync();
        }
        cookieManager.removeAllCookie();
        cookieManager.setAcceptCookie(true);
        if (SessionStore.instance.getLoginModel() != null) {
            cookieManager.setCookie(url, "PPU=" + SessionStore.instance.getLoginModel().ppu);
        }
        // Each setCookie call passes its own cookie string, so the domain and Path strings here
        // are separate calls rather than attributes in the PPU string.
        cookieManager.setCookie(url, "domain=webhost.example"); // 设置的cookie所在的域名
        cookieManager.setCookie(url, "Path=/"); // 设置的cookie所在域名下的子路径
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
        // Only whether any cookie is present is logged, never its value.
        String newCookie = cookieManager.getCookie(url);
        Logger.logError("url= " + url);
        Logger.logError("cookie set= " + !TextUtils.isEmpty(newCookie));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_report_detail;
    }

    @Override
    public void initView() {
        headView.getTitleView().setText(R.string.report_detail);
        url = getIntent().getStringExtra("URL");
        paperModel = (PaperModel) getIntent().getSerializableExtra("PAPER_MODEL");
        // Both extras are required: without an address or a PaperModel the screen closes before
        // any view is looked up.
        if (TextUtils.isEmpty(url) || paperModel == null) {
            finish();
            return;
        }

        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);
        bottomBar = findViewById(R.id.bottom_bar);
        // Hidden until onPageFinished calls refreshBottomBar, so the buttons never appear over a
        // page that is still loading.
        bottomBar.setVisibility(View.GONE);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                getProgressBar(ReportDetailActivity.this).setVisibility(View.GONE);
                refreshBottomBar(ReportDetailActivity.this);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                getProgressBar(ReportDetailActivity.this).setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancels the load on any certificate error, so such a page is not shown.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeps followed links inside this WebView; the link address is loaded as given,
                // without the PPU parameter added in initView.
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress <= 100) {
                    getProgressBar(ReportDetailActivity.this).setProgress(newProgress);
                }
            }
        });
        configWebSettings();

        // For example, with ppu "abc", "report?id=5" becomes "report?id=5&PPU=abc" and "report"
        // becomes "report?PPU=abc". Without a login the address is loaded unchanged.
        LoginModel loginModel = SessionStore.instance.getLoginModel();
        if (loginModel != null) {
            if (url.contains("?")) {
                url += "&";
            } else {
                url += "?";
            }
            url += "PPU=" + loginModel.ppu;
        }
        webView.loadUrl(url);

        // On a demo page the buttons get no listeners and the bottom bar stays hidden, so neither
        // action can be reached.
        if (!url.contains("demo.html")) {
            findViewById(R.id.button_look_report).setOnClickListener(view -> PdfActivity.startUp(this, paperModel));
            findViewById(R.id.button_reduce_repeat).setOnClickListener(view -> requestReduceInfo());
        }
    }

    /**
     * Text zoom 100 keeps the system font scale from resizing the page, and wide viewport with
     * overview mode fits the page width to the screen. LOAD_NO_CACHE makes each load fetch from
     * the network rather than the cache.
     */
    public final void configWebSettings() {
        WebSettings settings = webView.getSettings();
        settings.setTextZoom(100);
        settings.setJavaScriptEnabled(true); // 设置支持javaScript脚本
        settings.setAllowFileAccess(true); // 允许访问文件
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setSupportZoom(false); // 禁用缩放，禁止双击缩放
        settings.setBuiltInZoomControls(false); // 禁用缩放
        settings.setDisplayZoomControls(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    /**
     * Returns silently, with no request and no message, when no user is logged in or the paper has
     * no order id. Otherwise it posts the orderId and shows the loading indicator.
     */
    public final void requestReduceInfo() {
        String orderId = paperModel.orderId;
        LoginModel loginModel = SessionStore.instance.getLoginModel();
        if (loginModel == null || TextUtils.isEmpty(orderId)) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        HttpClient.postForm(this, "https://api.docsite.example/reduce/getInfo",
                params, new ResultCallback<ReduceRepeatModel>() {
                    @Override
                    public void success(String message, ReduceRepeatModel reduceRepeatModel) {
                        Intent intent = new Intent(ReportDetailActivity.this, SmartReduceActivity.class);
                        intent.putExtra("REDUCE_REPEAT_MODEL", reduceRepeatModel);
                        startActivity(intent);
                    }

                    @Override
                    public void fail(Integer errorCode, String errorMessage) {
                        ToastUtil.show(errorMessage);
                    }
                });
        LoadingHelper.showLoading(this);
    }

    /**
     * Tests the stored address, so any address containing "demo.html" keeps the bar hidden after
     * every page finish, including pages reached by following links.
     */
    public final void updateBottomBarVisibility() {
        if (url.contains("demo.html")) {
            bottomBar.setVisibility(View.GONE);
        } else {
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

}
