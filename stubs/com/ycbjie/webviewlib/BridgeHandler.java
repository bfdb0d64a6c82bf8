/* Stand-in for YCWebView (com.ycbjie.webviewlib), which no registry serves (see X5WebView.java). */
package com.ycbjie.webviewlib;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
