/*
 * Shows a web page in an X5 web view and lets the page's JavaScript call into the app through a
 * bridge. initView reads the title and URL from the intent, syncs cookies through WebViewManager,
 * then loads the page. One listener object is attached to both the chrome client and the view
 * client, so progress drives the progress bar and page titles drive the toolbar. Bridge messages
 * on "nativeChannel" are parsed as JSON and routed to share or jump, and errors are sent back
 * through the callback. JavaScript is on only between onResume and onStop, and onDestroy detaches
 * and destroys the view.
 */
package com.melvira.paper.ui.web

import android.annotation.SuppressLint
import android.util.Log
import android.view.KeyEvent
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import com.melvira.paper.R
import com.melvira.paper.common.getColorK
import com.melvira.paper.common.getStringK
import com.melvira.paper.jump.JumpManager
import com.melvira.paper.share.ShareUtil
import com.melvira.paper.share.model.ShareInfoBean
import com.melvira.paper.ui.base.BaseActivity
import com.ycbjie.webviewlib.CallBackFunction
import com.ycbjie.webviewlib.DefaultHandler
import com.ycbjie.webviewlib.InterWebListener
import com.ycbjie.webviewlib.X5WebView
import kotlinx.android.synthetic.main.activity_webview.*
import org.json.JSONObject

class WebViewActivity : BaseActivity() {
    /**
     * Nullable so onDestroy can drop it after destroying the view; every later use goes through a
     * null check.
     */
    private var mWebView: X5WebView? = null
    /**
     * Fallback for showTitle when the page reports no title; it is set in initView before the page
     * loads.
     */
    private lateinit var mTitle: String

    override fun getLayoutResId(): Int {
        return R.layout.activity_webview
    }

    override fun initData() {
    }

    override fun initView() {
        // With no "title" extra, the app name is used.
        mTitle = intent.getStringExtra("title") ?: getStringK(R.string.app_name)
        val url = intent.getStringExtra("url")
        setToolbarTitle(mTitle)
        mWebView = web_view
        progress.setColor(getColorK(R.color.colorPrimaryDark))
        progress.show()
        // Cookies are written before loadUrl, so the first request already carries them.
        WebViewManager.syncCookie()
        mWebView?.let {
            it.x5WebChromeClient.setWebListener(interWebListener)
            it.x5WebViewClient.setWebListener(interWebListener)
            it.loadUrl(url)
        }
        initWebViewJsBridge()
    }

    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    fun initWebViewJsBridge() {
        mWebView?.let {
            it.setDefaultHandler(DefaultHandler())
            // Each message on this handler name goes to handleJsAction together with the callback
            // used to answer the page.
            it.registerHandler("nativeChannel") { data, callBackFunction -> handleJsAction(data, callBackFunction) }
        }
    }

    //处理网页JS发来的action
    private fun handleJsAction(data: String, callBackFunction: CallBackFunction) {
        Log.d(TAG, data)
        try {
            // Expected input looks like {"name":"jump","data":"x"}, which ends in
            // JumpManager.jump("x"). optString gives "" for a missing key, so a message without a
            // name falls into the else branch.
            val json = JSONObject(data)
            val name = json.optString("name")
            val str: String? = json.optString("data")
            if (str != null) {
                when (name) {
                    // The share callbacks are empty, so share and jump send no reply to the page;
                    // only the two error paths call back.
                    JS_ACTION_SHARE -> ShareUtil.socialShare(this, str, object : ShareUtil.ShareCallback {
                        override fun onSuccess(shareInfoBean: ShareInfoBean?, platform: String?, jsCallback: String?) {
                        }

                        override fun onCancel(shareInfoBean: ShareInfoBean?, platform: String?, jsCallback: String?) {
                        }
                    })
                    JS_ACTION_JUMP -> JumpManager.jump(str)
                    else -> {
                        val errMsg = "Can't handle this action: $name"
                        Log.e(TAG, errMsg)
                        callBackFunction.onCallBack(errMsg)
                    }
                }
            }
        } catch (e: Exception) {
            // Malformed JSON lands here, and the exception message is returned to the page.
            e.printStackTrace()
            callBackFunction.onCallBack(e.message)
        }
    }

    /**
     * 监听WebView回调
     */
    private val interWebListener = object : InterWebListener {
        override fun startProgress(newProgress: Int) {
            progress.setProgress(newProgress)
        }

        override fun hindProgressBar() {
            progress.hide()
        }

        override fun showErrorView(type: Int) {
        }

        override fun showTitle(title: String?) {
            // A null page title falls back to the title taken from the intent.
            toolbar_title.text = title ?: mTitle
        }
    }

    override fun onResume() {
        super.onResume()
        // Paired with onStop, so scripts can run only while the activity is between resume and
        // stop.
        mWebView?.settings?.javaScriptEnabled = true
    }

    override fun onStop() {
        super.onStop()
        mWebView?.settings?.javaScriptEnabled = false
    }

    override fun onDestroy() {
        // The view is removed from its parent before destroy(), and the field is nulled so
        // onKeyDown and the lifecycle methods skip it afterwards.
        mWebView?.let {
            (it.parent as ViewGroup).removeAllViews()
            it.destroy()
            mWebView = null
        }
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back first walks the page history. The activity handles the key only when there is no
        // history or the event is not a first back press. repeatCount == 0 ignores auto-repeat
        // from a held key.
        if (mWebView != null && mWebView!!.canGoBack()) {
            if (event.keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0) {
                mWebView!!.goBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    companion object {
        const val TAG = "WebViewTag"
        /**
         * These are matched against the "name" field of bridge messages.
         */
        const val JS_ACTION_SHARE = "share"      //分享
        const val JS_ACTION_JUMP = "jump"        //跳转
    }
}
