/* Stand-in for YCWebView (com.ycbjie.webviewlib), which no registry serves (see X5WebView.java). */
package com.ycbjie.webviewlib;

/** Answers a page's call to a handler name nobody registered: the call comes back empty. */
public class DefaultHandler implements BridgeHandler {
    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) function.onCallBack("");
    }
}
