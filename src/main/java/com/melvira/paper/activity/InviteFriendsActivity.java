/*
 * Shows the web page from the "URL" extra in a WebView with JavaScript on, and exposes this
 * activity to the page as the "messageHandlers" object. Through it the page can read the session
 * token and user id as JSON, open the upload screen, and start a WeChat mini-program share built
 * from its JSON. Links to the starting URL's host load in place, and other links open through an
 * external ACTION_VIEW intent. A progress bar tracks loading.
 */
package com.melvira.paper.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.session.SessionStore;
import app.share.wechat.WeChatShare;
import com.jaeger.library.StatusBarUtil;

import com.alibaba.fastjson.JSON;
import com.melvira.paper.R;
import com.melvira.paper.model.LoginModel;

import java.io.Serializable;

public class InviteFriendsActivity extends BaseActivity {
    public WebView webView;
    public ProgressBar progressBar;

    @Override
    public int getLayoutId() {
        return R.layout.activity_invite_friends;
    }

    /**
     * Replaces the base status-bar colour; BaseActivity.onCreate calls this before initView.
     */
    @Override
    public void initStatusBar(){
        //沉浸式
        StatusBarUtil.setTranslucent(this);
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.invite_status_bar), 0);
    }

    @Override
    public void initView() {
        String url = getIntent().getStringExtra("URL");
        webView = findViewById(R.id.webManage);
        progressBar = findViewById(R.id.progressBar);
        WebSettings webSettings = webView.getSettings();
        webSettings.setTextZoom(100);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(false);//不显示缩放按钮
        // Only methods marked @JavascriptInterface are callable from the page through this name.
        webView.addJavascriptInterface(this, "messageHandlers");
        webView.clearCache(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap
                    favicon) {

                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the invite site is loaded here, where the page's script can read the session;
                // other links open outside the app.
                if (Uri.parse(getIntent().getStringExtra("URL")).getHost().equals(Uri.parse(url).getHost())) {
                    view.loadUrl(url);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                // Returning true stops the WebView from loading the URL itself, which is why the
                // same-host branch calls loadUrl explicitly.
                return true;

            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // Progress up to 100 is passed straight to the bar; higher values are ignored.
                if (newProgress <= 100) {
                    progressBar.setProgress(newProgress);
                }

            }

        });
        webView.loadUrl(url);
    }

    @JavascriptInterface
    public String getNativeUserInfo() {
        NativeUserInfo userInfo = new NativeUserInfo();

        LoginModel loginModel = SessionStore.instance.getLoginModel();
        // With no login model, or no user on it, the matching fields stay null, and fastjson
        // leaves null fields out by default, so a signed-out page gets "{}".
        if (loginModel != null) {
            userInfo.PPU = loginModel.ppu;
            if (loginModel.user != null) {
                userInfo.userId = loginModel.user.id;
            }
        }

        return JSON.toJSONString(userInfo);
    }

    @JavascriptInterface
    public void awardConvert() {
        // The 0 is passed through unchanged to PaperUploadActivity.startUp.
        PaperUploadActivity.startUp(this, 0);
    }

    @JavascriptInterface
    public void sharLBActivy(String json) {
        try {
            // Only activeid is read from the parsed object. If parsing throws, or yields null so
            // that reading activeid throws, the same failure toast is shown.
            InviteShare invite = JSON.parseObject(json, InviteShare.class);
            WeChatShare.shareMiniProgram(this, "https://download.app.example/invite",
                    "/pages/ShareActivy?activeid=" +invite.activeid, "YOUR_MINI_PROGRAM_ID",
                    "邀请好友组队一起免费查重",
                    "快去分享邀好友组队吧");
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "分享失败:" + e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Field names become the JSON keys that getNativeUserInfo returns, so renaming them changes
     * what the page receives.
     */
    public static class NativeUserInfo implements Serializable{
        public String PPU;
        public String userId;
    }

    public static class InviteShare implements Serializable {
        public String activeid;
        public String path;
    }
}
