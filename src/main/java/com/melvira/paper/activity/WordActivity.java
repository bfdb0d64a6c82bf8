/*
 * Shows a document in a WebView after a server converts it to HTML, and lets the user share it.
 * initView reads the title, document URL and PaperModel from the intent and configures the
 * WebView. If storage permissions are held it calls loadDocument; otherwise
 * onRequestPermissionsResult calls it once they are granted. loadDocument takes the file from
 * DownloadManager's cache or downloads it, and both paths end in showShareLink, which stores the
 * local path in shareUrl and reveals the header's right view. Alongside this, convertToHtml polls
 * the conversion service until it returns a page URL to load.
 */
package com.melvira.paper.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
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

import com.melvira.paper.R;
import com.melvira.paper.model.PaperModel;
import com.melvira.paper.net.DownloadManager;
import app.net.HttpClient;
import app.net.ResultCallback;
import app.net.UploadListener;
import app.qq.QqManager;
import app.util.AppNavigator;
import app.util.DeviceInfo;
import app.util.FileUtils;
import app.util.LoadingHelper;
import app.util.Logger;
import app.util.ShareUtils;
import app.util.ToastUtil;
import app.ui.widget.BottomDialog;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class WordActivity extends BaseActivity {

    /**
     * Set from the intent in initView; convertToHtml reads its orderId and the email option reads
     * its title, so it must be present before either runs.
     */
    public PaperModel paperModel;
    public WebView webView;
    public ProgressBar progressBar;
    /**
     * Absolute path of the local copy, set only by showShareLink; the QQ and WeChat options pass
     * it, so it stays null until a cached or downloaded file exists.
     */
    public String shareUrl;

    /**
     * Remote document URL from the intent: it is the cache key, the download source, the
     * conversion input, and what the email and copy-link options send.
     */
    public String docUrl;

    @Override
    public int getLayoutId() {
        return R.layout.activity_word;
    }

    @Override
    public void initView() {
        progressBar = findViewById(R.id.progressBar);
        String title = getIntent().getStringExtra("TITLE");
        docUrl = getIntent().getStringExtra("DOC_URL");
        paperModel = (PaperModel) getIntent().getSerializableExtra("PAPER_MODEL");
        headView.getTitleView().setText("" + title);
        // The right header view shows only the next icon with empty text; tapping it opens the
        // share dialog in onClickRight.
        final Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.next);
        headView.getRightTextView().setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        headView.getRightTextView().setText("");
        webView = findViewById(R.id.webView);
        configureWebView();
        // Loading waits for permission; when it is missing, the answer arrives in
        // onRequestPermissionsResult, which either loads the document or closes the screen.
        if (DeviceInfo.hasPermissions(this)){
            loadDocument();
        }else{
            DeviceInfo.requestPermissions(this);
        }
    }

    public final void loadDocument() {
        // A cached copy skips the network and goes straight to showShareLink; otherwise
        // downloadDocument reaches showShareLink from its success callback.
        if(DownloadManager.instance.isCached(docUrl)){
            File file = DownloadManager.instance.getCachedFile(docUrl);
            showShareLink(file.getAbsolutePath(), file.getName());
        }else {
            downloadDocument(docUrl);
        }
        // Conversion runs whether or not the file was cached, because the request sends docUrl
        // rather than the local file; the loading overlay stays up until convertToHtml gets a
        // result or fails.
        LoadingHelper.showLoadingPersistent(this, true);
        convertToHtml();
    }

    public final void configureWebView() {
        WebSettings webSettings = webView.getSettings();
        // Text zoom is pinned at 100 percent instead of following the system font scale;
        // JavaScript is enabled for the converted page and file access is turned off.
        webSettings.setTextZoom(100);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setBuiltInZoomControls(false);
        // The progress bar appears when a page starts and disappears when it finishes, and the
        // chrome client below fills it in between.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded inside this same WebView instead of being handed to another
                // app; returning true tells WebView the load is already handled.
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if(newProgress <= 100){
                    progressBar.setProgress(newProgress);
                }
            }
        });
    }

    public final void convertToHtml() {
        Map<String, String> map = new HashMap<>();
        map.put("fileUrl", docUrl);
        // The output name is "51_" followed by the order id, so order 1234 gives "51_1234".
        map.put("outFileName", "51_" + paperModel.orderId);
        HttpClient.postJson(this, "http://203.0.113.10:8080/fileConverter/fileToHtml", map, new ResultCallback<String>() {
            @Override
            public void success(String message, String data) {
                // An empty result means the conversion is not done yet, so poll again later
                if(TextUtils.isEmpty(data)){
                    // The retry runs through the activity's handler after 5000 ms and sends a
                    // fresh request; the cycle ends only on a non-empty result or a failure.
                    handler.postDelayed(WordActivity.this::convertToHtml, 5000);
                }else{
                    LoadingHelper.hideLoading();
                    // A non-empty result is treated as the URL of the converted page and loaded
                    // into the WebView.
                    webView.loadUrl(data);
                }
            }

            @Override
            public void fail(Integer code, String msg) {
                // On failure the overlay is removed and no retry is scheduled.
                ToastUtil.show(msg);
                LoadingHelper.hideLoading();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with request code 10104 go to the Tencent SDK together with QqManager's share
        // listener.
        if (requestCode == 10104) {
            Tencent.onActivityResultData(requestCode, resultCode, data, QqManager.instance.getShareListener());
        }
    }

    @Override
    public void onClickRight() {
        // Each tap on the right header view builds a new bottom dialog from view_share_document.
        // One listener handles all five options, and every option dismisses the dialog.
        final BottomDialog mBottomDialog = new BottomDialog(this);
        final LinearLayout mRootView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_share_document, null);
        mBottomDialog.setContentView(mRootView);
        mBottomDialog.show();
        View.OnClickListener mOnclickListener = view -> {
            switch (view.getId()) {
                case R.id.cancel_tv: {
                    mBottomDialog.dismiss();
                    break;
                }
                case R.id.qq_layout: {
                    // QQ and WeChat receive shareUrl, the local file path, while the email and
                    // copy-link options below send the remote docUrl.
                    ShareUtils.shareToQQ(this, shareUrl);
                    mBottomDialog.dismiss();
                    break;
                }
                case R.id.wx_layout: {
                    ShareUtils.shareToWeChat(this, shareUrl);
                    mBottomDialog.dismiss();
                    break;
                }
                case R.id.email_layout: {
                    AppNavigator.sendEmail(this, paperModel.title, docUrl);
                    mBottomDialog.dismiss();
                    break;
                }
                case R.id.link_layout: {
                    AppNavigator.copyToClipboard("copy_word", docUrl);
                    mBottomDialog.dismiss();
                    break;
                }
            }
        };
        mBottomDialog.findViewById(R.id.cancel_tv).setOnClickListener(mOnclickListener);
        mBottomDialog.findViewById(R.id.qq_layout).setOnClickListener(mOnclickListener);
        mBottomDialog.findViewById(R.id.wx_layout).setOnClickListener(mOnclickListener);
        mBottomDialog.findViewById(R.id.email_layout).setOnClickListener(mOnclickListener);
        mBottomDialog.findViewById(R.id.link_layout).setOnClickListener(mOnclickListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == DeviceInfo.REQUEST_CODE_STORAGE) {
            // Both the first and the second grant must succeed; any other outcome shows the denial
            // message and finishes the activity.
            if (grantResults.length > 0 && grantResults[0] ==
                    PackageManager.PERMISSION_GRANTED && grantResults[1] ==
                    PackageManager.PERMISSION_GRANTED) {
                loadDocument();
            } else {
                ToastUtil.show(getString(R.string.permission_deny));
                finish();
            }
        }
    }

    // 下载论文
    public final void downloadDocument(String docUrl) {
        // Downloads into the app directory from FileUtils; progress, errors and the final path
        // arrive through the UploadListener.
        String filePath = FileUtils.getAppDirectory().getAbsolutePath();
        DownloadManager.instance.download(this, docUrl, filePath, new UploadListener() {
            @Override
            public void onStart() {
                Logger.logError("onStart");
            }

            @Override
            public void onSuccess(String path) {
                Logger.logError("onFinish: " + path);
                File file = new File(path);
                // The file reaches showShareLink through handler.post, so that step runs on the
                // handler's thread instead of inside the listener callback.
                handler.post(() -> {
                    showShareLink(file.getAbsolutePath(), file.getName());
                });
            }

            @Override
            public void onError(String message) {
                Logger.logError("onError: " + message);
                ToastUtil.show(message);
                // A failed download hides the progress bar and never calls showShareLink, so this
                // path does not reveal the right header view.
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onProgress(float progress) {
                Logger.logError("downloadProgress: " + progress);
                // The progress value is scaled by 100 for the bar, so 0.42 becomes 42.
                progressBar.setProgress((int) (progress * 100));
            }
        });
    }

    /**
     * Called from both the cache path and the download callback; stores the path used by the QQ
     * and WeChat options, then makes the right header view visible.
     */
    public final void showShareLink(String shareUrl, String fileName) {
        this.shareUrl = shareUrl;
        headView.getRightTextView().setVisibility(View.VISIBLE);
    }
}
