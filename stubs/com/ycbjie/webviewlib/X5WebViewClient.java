/* Stand-in for YCWebView (com.ycbjie.webviewlib), which no registry serves (see X5WebView.java). */
package com.ycbjie.webviewlib;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class X5WebViewClient extends WebViewClient {
    private InterWebListener listener;

    public void setWebListener(InterWebListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (view instanceof X5WebView) ((X5WebView) view).injectBridge();
        if (listener != null) listener.hindProgressBar();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (listener != null) listener.showErrorView(errorCode);
    }
}
