/* Stand-in for YCWebView (com.ycbjie.webviewlib), which no registry serves (see X5WebView.java). */
package com.ycbjie.webviewlib;

public interface InterWebListener {
    void startProgress(int newProgress);

    void hindProgressBar();

    void showErrorView(int type);

    void showTitle(String title);
}
