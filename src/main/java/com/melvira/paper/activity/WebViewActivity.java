/*
 * Shows the web page from the URL extra under the TITLE extra, with a progress bar driven by page
 * events. When a PaperModel is passed, the header's right view becomes a share icon. Tapping it
 * opens a bottom sheet that shares DOC_URL with the paper's title and author through QQ, WeChat,
 * email or the clipboard. The QQ SDK reports its result through onActivityResult, which forwards
 * that one request code to the SDK together with QqManager's listener.
 */
package com.melvira.paper.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.qq.QqManager;
import app.util.AppNavigator;
import app.share.wechat.WeChatShare;
import app.ui.widget.BottomDialog;

import com.melvira.paper.R;
import com.melvira.paper.model.PaperModel;
import com.tencent.tauth.Tencent;

public class WebViewActivity extends BaseActivity {
    public WebView webView;
    public ProgressBar progressBar;

    public PaperModel paperModel;
    /**
     * The address handed to every share target; it comes from its own extra, separate from the URL
     * loaded in the page.
     */
    public String docUrl;

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    public void initView() {
        String title = getIntent().getStringExtra("TITLE");
        String url = getIntent().getStringExtra("URL");
        docUrl = getIntent().getStringExtra("DOC_URL");
        paperModel = (PaperModel) getIntent().getSerializableExtra("PAPER_MODEL");

        headView.getTitleView().setText(title);
        // Only a paper gives something to share, so only then is the right header view turned into
        // an icon-only button: drawable set on its right, text cleared, view made visible.
        if (paperModel != null) {
            Drawable rightDrawable = ContextCompat.getDrawable(this, R.drawable.report_share_icon);
            headView.getRightTextView().setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
            headView.getRightTextView().setText("");
            headView.getRightTextView().setVisibility(View.VISIBLE);
        }

        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);

        WebSettings settings = webView.getSettings();
        settings.setTextZoom(100);
        settings.setJavaScriptEnabled(true); // 设置支持javaScript脚本
        settings.setAllowFileAccess(true); // 允许访问文件
        // Only these settings are changed here; caching, layout algorithm and the other WebView
        // options keep their defaults.
        settings.setBuiltInZoomControls(false); // 禁用缩放

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                getProgressBar(WebViewActivity.this).setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                getProgressBar(WebViewActivity.this).setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Followed links load inside this WebView instead of being handed to another app.
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress <= 100) {
                    getProgressBar(WebViewActivity.this).setProgress(newProgress);
                }
            }
        });
        webView.loadUrl(url);
    }

    /**
     * Static accessor used by the anonymous WebView clients to reach the given activity's progress
     * bar.
     */
    public static ProgressBar getProgressBar(WebViewActivity activity) {
        return activity.progressBar;
    }

    /**
     * Every share button reads paperModel and docUrl, so the sheet depends on the PaperModel that
     * also enables the share icon. Each button dismisses the sheet after handing off the share.
     */
    public final void showShareDialog() {
        BottomDialog dialog = new BottomDialog(this);
        LinearLayout dialogView = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.dialog_share_paper, null);
        dialog.setContentView(dialogView);
        dialog.show();

        dialog.findViewById(R.id.button_cancel).setOnClickListener(view -> dialog.dismiss());
        dialog.findViewById(R.id.button_qq).setOnClickListener(view -> {
            QqManager.instance.shareToQq(this, paperModel.title, paperModel.author, docUrl);
            dialog.dismiss();
        });
        dialog.findViewById(R.id.button_wechat).setOnClickListener(view -> {
            WeChatShare.shareWebpage(this, docUrl, paperModel.title, paperModel.author, 0);
            dialog.dismiss();
        });
        dialog.findViewById(R.id.button_email).setOnClickListener(view -> {
            AppNavigator.sendEmail(this, paperModel.title, docUrl);
            dialog.dismiss();
        });
        dialog.findViewById(R.id.button_copy).setOnClickListener(view -> {
            // The copied text is the document address, stored under the clip label "copy_pdf".
            AppNavigator.copyToClipboard("copy_pdf", docUrl);
            dialog.dismiss();
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with this request code are also passed to Tencent.onActivityResultData; all
        // other results go to the superclass handler alone.
        if (requestCode == 10104) {
            // 将QQ分享结果交给分享回调
            Tencent.onActivityResultData(requestCode, resultCode, data, QqManager.instance.getShareListener());
        }
    }

    /**
     * Tapping the right header view opens the share sheet.
     */
    @Override
    public void onClickRight() {
        showShareDialog();
    }
}
