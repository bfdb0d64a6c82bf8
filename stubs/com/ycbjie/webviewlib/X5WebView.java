/*
 * Stand-in for YCWebView (com.ycbjie.webviewlib), which no registry serves: an X5 (TBS) WebView
 * that installs its own chrome and view clients, and a JavaScript bridge. A page calls
 * WebViewJavascriptBridge.callHandler(name, data, callback); the handler registered under that
 * name (else the default one) gets the data, and its answer goes back to the page's callback.
 */
package com.ycbjie.webviewlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class X5WebView extends WebView {
    private static final String BRIDGE_JS = "javascript:(function(){if(window.WebViewJavascriptBridge)return;"
            + "var calls={},id=0;window.WebViewJavascriptBridge={callHandler:function(name,data,cb){"
            + "calls[++id]=cb;YCBridge.callHandler(name,typeof data==='string'?data:JSON.stringify(data),String(id));},"
            + "_answer:function(id,data){var cb=calls[id];delete calls[id];if(cb)cb(data);}};})()";

    private final X5WebChromeClient x5WebChromeClient = new X5WebChromeClient();
    private final X5WebViewClient x5WebViewClient = new X5WebViewClient();
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private BridgeHandler defaultHandler = new DefaultHandler();
    private final Handler main = new Handler(Looper.getMainLooper());

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        setWebChromeClient(x5WebChromeClient);
        setWebViewClient(x5WebViewClient);
        addJavascriptInterface(this, "YCBridge");
    }

    public X5WebChromeClient getX5WebChromeClient() {
        return x5WebChromeClient;
    }

    public X5WebViewClient getX5WebViewClient() {
        return x5WebViewClient;
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    public void registerHandler(String name, BridgeHandler handler) {
        handlers.put(name, handler);
    }

    void injectBridge() {
        loadUrl(BRIDGE_JS);
    }

    /** Called by the page's script, on the browser's thread. */
    @JavascriptInterface
    public void callHandler(final String name, final String data, final String callbackId) {
        main.post(() -> {
            BridgeHandler handler = handlers.containsKey(name) ? handlers.get(name) : defaultHandler;
            handler.handler(data, answer -> loadUrl("javascript:WebViewJavascriptBridge._answer("
                    + JSONObject.quote(callbackId) + "," + JSONObject.quote(answer == null ? "" : answer) + ")"));
        });
    }
}
