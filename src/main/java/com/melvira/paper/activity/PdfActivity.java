/*
 * Shows a paper's report PDF once the server has prepared a temporary report. startLoading needs
 * storage permission; it records a start time and polls tempReport, retrying on failure or an
 * unready state until 20 seconds pass. A ready URL is opened from DownloadManager's cache or
 * downloaded into the app directory, then rendered by PDFView with this activity as its listener.
 * When loading completes, the header's right button is made visible. Its share sheet sends the
 * local file to QQ or WeChat, or the URL by email or the clipboard.
 */
package com.melvira.paper.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.net.HttpClient;
import app.net.ResultCallback;
import app.net.UploadListener;
import app.qq.QqManager;
import app.session.SessionStore;
import app.ui.widget.BottomDialog;
import app.util.AppNavigator;
import app.util.DeviceInfo;
import app.util.FileUtils;
import app.util.LoadingHelper;
import app.util.Logger;
import app.util.ShareUtils;
import app.util.ToastUtil;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.melvira.paper.R;
import com.melvira.paper.model.PaperModel;
import com.melvira.paper.model.TempReportModel;
import com.melvira.paper.net.DownloadManager;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows a paper's report PDF. This class is also the PDF view's page-change, load and page-error listener.
 */
public class PdfActivity extends BaseActivity implements OnPageChangeListener, OnLoadCompleteListener, OnPageErrorListener {

    public PDFView pdfView;
    public ProgressBar progressBar;
    public PaperModel paperModel;
    /**
     * Set when a report is ready; email and copy use this remote URL.
     */
    public String pdfUrl;
    /**
     * Set by showPdf; the QQ and WeChat shares use its path.
     */
    public File pdfFile;
    /**
     * Set once per startLoading and shared by the 20-second retry limit and the 2-second minimum
     * for the loading dialog.
     */
    public long loadStartTime;

    public static void startUp(Activity context, PaperModel model) {
        Intent intent = new Intent(context, PdfActivity.class);
        intent.putExtra("PAPER_MODEL", model);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pdf;
    }

    @Override
    public void initView() {
        // The PAPER_MODEL extra provides the header title, the order id for the report request and
        // the email subject.
        paperModel = (PaperModel) getIntent().getSerializableExtra("PAPER_MODEL");
        headView.getTitleView().setText(paperModel.title);
        // Turns the header's right text into a share icon with no text.
        headView.getRightTextView().setCompoundDrawablesWithIntrinsicBounds(null, null,
                ContextCompat.getDrawable(this, R.drawable.share), null);
        headView.getRightTextView().setText("");
        progressBar = findViewById(R.id.progress_bar);
        pdfView = findViewById(R.id.pdf_view);
        progressBar.setVisibility(View.VISIBLE);
        if (DeviceInfo.hasStoragePermission(this)) {
            startLoading();
        } else {
            DeviceInfo.requestStoragePermission(this);
        }
    }

    public final void startLoading() {
        loadStartTime = System.currentTimeMillis();
        LoadingHelper.showLoadingPersistent(this, true);
        requestTempReport();
    }

    public final void checkLoadTimeout() {
        // Each failed or unready response calls this, and it retries at once with no delay until
        // 20000 ms have passed. Example: a reply at 19.9 s retries, while one at 20.0 s hides the
        // loading and shows the error toast.
        if (System.currentTimeMillis() - loadStartTime >= 20000L) {
            LoadingHelper.hideLoading();
            ToastUtil.show(getString(R.string.text_requesting_pdf_error));
        } else {
            requestTempReport();
        }
    }

    // 申请临时报告，等待完成后才能展示pdf
    public final void requestTempReport() {
        String orderId = paperModel.orderId;
        // Without a login or an order id this hides the loading dialog and returns.
        if (SessionStore.instance.getLoginModel() == null || TextUtils.isEmpty(orderId)) {
            LoadingHelper.hideLoading();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        HttpClient.postForm(this, "https://api.docservice.example/paper/tempReport", params, new ResultCallback<TempReportModel>() {
            @Override
            public void success(String message, TempReportModel data) {
                handleReport(data);
            }

            @Override
            public void fail(Integer code, String message) {
                checkLoadTimeout();
            }
        });
    }

    public final void handleReport(TempReportModel data) {
        // State 0 means not ready yet and goes back to the retry check.
        if (data.state == 0) {
            checkLoadTimeout();
            return;
        }
        // A report is used only when its state is not 2 and it has a URL; state 2 or an empty URL
        // also retries.
        if (data.state != 2 && !TextUtils.isEmpty(data.url)) {
            // 加载框至少显示2秒
            long now = System.currentTimeMillis();
            // Example: ready 500 ms after start gives left = 1500, so the hide is posted 1.5 s
            // later; ready at 2500 ms gives -500, so it hides now.
            long left = loadStartTime + 2000L - now;
            if (left <= 0) {
                LoadingHelper.hideLoading();
            } else {
                handler.postDelayed(() -> {
                    LoadingHelper.hideLoading();
                }, left);
            }
            pdfUrl = data.url;
            // The cache is keyed by the report URL, so a report already downloaded opens without a
            // new download.
            if (DownloadManager.instance.isCached(pdfUrl)) {
                File file = DownloadManager.instance.getCachedFile(pdfUrl);
                showPdf(file);
            } else {
                downloadPdf(pdfUrl);
            }
        } else {
            checkLoadTimeout();
        }
    }

    public final void downloadPdf(String url) {
        String directory = FileUtils.getAppDirectory().getAbsolutePath();
        DownloadManager.instance.download(this, url, directory, new UploadListener() {
            @Override
            public void onSuccess(String path) {
                Logger.logError("onFinish: " + path);
                showPdf(new File(path));
            }

            @Override
            public void onError(String message) {
                Logger.logError("onError: " + message);
                ToastUtil.show(message);
                // On download error only the progress bar is hidden; the loading dialog was
                // already handled in handleReport.
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onStart() {
                Logger.logError("onStart");
            }

            @Override
            public void onProgress(float progress) {
                Logger.logError("downloadProgress: " + progress);
                // Progress is scaled by 100, so 0.42 sets the bar to 42.
                progressBar.setProgress((int) (progress * 100));
            }
        });
    }

    public final void showPdf(File file) {
        pdfFile = file;
        // Opens at page 0 with 10 spacing, annotations rendered and a scroll handle; this activity
        // receives load, page-change and page-error callbacks.
        PDFView.Configurator configurator = pdfView.fromFile(file);
        configurator.defaultPage(0);
        configurator.onPageChange(this);
        configurator.enableAnnotationRendering(true);
        configurator.onLoad(this);
        configurator.scrollHandle(new DefaultScrollHandle(this));
        configurator.spacing(10);
        configurator.onPageError(this);
        configurator.load();
    }

    @Override
    public void loadComplete(int nbPages) {
        Logger.logError("loadComplete: " + nbPages);
        // The share button appears only after a document has rendered.
        progressBar.setVisibility(View.INVISIBLE);
        headView.getRightTextView().setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        Logger.logError("onPageChanged: " + page + ", " + pageCount);
    }

    @Override
    public void onPageError(int page, Throwable t) {
        Logger.logError("onPageError: " + t.getLocalizedMessage());
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == DeviceInfo.REQUEST_CODE_STORAGE) {
            // A grant starts the report polling, while a denial shows a toast and closes the
            // screen, since nothing can load without storage access.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                startLoading();
            } else {
                ToastUtil.show(getString(R.string.please_grant_permission));
                finish();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with request code 10104 go to the Tencent SDK with QqManager's share listener.
        if (requestCode == 10104) {
            Tencent.onActivityResultData(requestCode, resultCode, data, QqManager.instance.getShareListener());
        }
    }

    @Override
    public void onClickRight() {
        BottomDialog dialog = new BottomDialog(this);
        LinearLayout container = (LinearLayout) LayoutInflater
                .from(this)
                .inflate(R.layout.dialog_bottom_share_pdf, null);
        dialog.setContentView(container);
        dialog.show();
        dialog.findViewById(R.id.cancel_button).setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialog.findViewById(R.id.share_qq_button).setOnClickListener(v -> {
            // QQ and WeChat share the downloaded file's path; email and copy send pdfUrl instead.
            if (pdfView != null) {
                ShareUtils.shareToQQ(this, pdfFile.getAbsolutePath());
            }
            dialog.dismiss();
        });
        dialog.findViewById(R.id.share_wechat_button).setOnClickListener(v -> {
            if (pdfView != null) {
                ShareUtils.shareToWeChat(this, pdfFile.getAbsolutePath());
            }
            dialog.dismiss();
        });
        dialog.findViewById(R.id.email_button).setOnClickListener(v -> {
            AppNavigator.sendEmail(this, paperModel.title, pdfUrl);
            dialog.dismiss();
        });
        dialog.findViewById(R.id.copy_button).setOnClickListener(v -> {
            AppNavigator.copyToClipboard("copy_pdf", pdfUrl);
            dialog.dismiss();
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the PDF view's resources when the activity is destroyed.
        if (pdfView != null) {
            pdfView.recycle();
        }
    }
}
