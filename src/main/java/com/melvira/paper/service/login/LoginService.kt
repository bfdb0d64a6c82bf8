/*
 * Implements the login provider. startLogin records the request code and launches the WeChat or QQ
 * SDK flow. SDK answers come back through handWxResp or handQQResp and are republished on the
 * response LiveData, tagged with that code. loginresult and loginOut update the stored ppu and
 * user id and then emit on the login or logout LiveData. init must run before any SDK call because
 * both SDK handles are lateinit.
 */
package com.melvira.paper.service.login

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.LiveData
import com.alibaba.android.arouter.launcher.ARouter
import com.melvira.paper.App
import com.melvira.paper.Constant
import com.melvira.paper.common.NonStickyLiveData
import com.melvira.paper.common.ParamUtils
import com.melvira.paper.common.Preference
import com.melvira.paper.model.UserLoginInfo
import com.melvira.paper.push.bindPushAlias
import com.melvira.paper.service.tencent.ITencentService
import com.melvira.paper.ui.web.WebViewManager
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent

private const val TAG = "LoginService"

class LoginService : ILoginService {

    /**
     * Backed by Preference under key user_ppu with an empty default; isLogin treats any non-empty
     * value as logged in.
     */
    private var mUserPPu by Preference("user_ppu", "")
    /**
     * Reset to 0 on logout and when a login result carries no user.
     */
    private var mUserId by Preference("user_id", 0L)


    /**
     * Three separate streams for logout, the final login outcome and raw SDK responses; only this
     * class writes them, and callers see them as read-only LiveData.
     */
    private val _mLogoutFinishLiveData = NonStickyLiveData<LoginBean>()
    private val _mLoginFinishLiveData = NonStickyLiveData<LoginBean>()
    private val _mRespLiveData = NonStickyLiveData<LoginBean>()

    private val logoutLiveData: LiveData<LoginBean>
        get() = _mLogoutFinishLiveData

    private val loginLiveData: LiveData<LoginBean>
        get() = _mLoginFinishLiveData

    override fun getLogoutFinishLiveData(): LiveData<LoginBean> {
        return logoutLiveData;
    }

    override fun getLoginFinishLiveData(): LiveData<LoginBean> {
        return loginLiveData;
    }

    override fun getRespLiveData(): LiveData<LoginBean> {
        return _mRespLiveData;
    }


    /**
     * Assigned only in init; reading either one before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var iwxapi: IWXAPI
    private lateinit var tencent: Tencent

    /**
     * Request code of the latest startLogin call. It is copied into every response bean so
     * observers can tell which flow answered, and it is null before any login starts.
     */
    private var mCode: Int? = null

    private var mQQLoginListener: IUiListener? = null

    /**
     * Uses postValue, so it may be called off the main thread. resp must be a SendAuth.Resp or the
     * cast throws. The auth code is forwarded even when errCode is not ERR_OK, and in that case
     * isLogin is false.
     */
    override fun handWxResp(resp: BaseResp) {
        val isLogin = resp.errCode == BaseResp.ErrCode.ERR_OK
        _mRespLiveData.postValue(LoginBean().apply {
            resultData = (resp as SendAuth.Resp).code
            code = mCode
            this.isLogin = isLogin
        })
    }

    /**
     * Uses setValue, so it must run on the main thread. A null resp gives isLogin=false and null
     * resultData; otherwise the response's toString becomes resultData.
     */
    override fun handQQResp(resp: Any?) {
        _mRespLiveData.value = LoginBean().apply {
            resultData = resp?.toString()
            code = mCode
            isLogin = resp != null
        }
    }

    /**
     * Clears both stored credentials, which makes isLogin false, then emits a LoginBean with every
     * field null.
     */
    override fun loginOut() {
        mUserPPu = ""
        mUserId = 0

        _mLogoutFinishLiveData.value = LoginBean()
    }

    /**
     * A null or empty ppu emits isLogin=false and leaves stored values untouched. Otherwise the
     * credentials are stored first, then request params and WebView cookies are synced and the
     * push alias is bound to the user id as text, so id 42 gives "42" and a missing user gives
     * "0". Only after that is isLogin=true emitted.
     */
    override fun loginresult(userInfo: UserLoginInfo) {
        if (TextUtils.isEmpty(userInfo.ppu)) {
            _mLoginFinishLiveData.value = LoginBean().apply { isLogin = false }
        } else {
            mUserPPu = userInfo.ppu ?: ""
            mUserId = userInfo.user?.id ?: 0

            syncCookieAndHeader()

            bindPushAlias(App.CONTEXT, mUserId.toString())
            _mLoginFinishLiveData.value = LoginBean().apply { isLogin = true }
        }
    }

    private fun syncCookieAndHeader() {
        ParamUtils.setParams()
        WebViewManager.syncCookie()
    }


    override fun isLogin(): Boolean {
        return mUserPPu != ""
    }

    // 1: WeChat login, 2: QQ login
    override fun startLogin(code: Int, activity: Activity) {
        // Stored before dispatch, so an unknown code still overwrites mCode while starting
        // nothing.
        mCode = code
        when (code) {
            Constant.REQ_CODE_WECHAT -> handleWechatLogin()
            Constant.REQ_CODE_QQ -> handleQQLogin(activity)
            else -> {

            }
        }
    }

    /**
     * ARouter calls this when it first creates the provider. It creates the WeChat API with
     * signature checking on, registers the app, then creates the QQ Tencent instance.
     */
    override fun init(context: Context) {
        iwxapi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true)
        iwxapi.registerApp("YOUR_WX_APP_ID")

        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context)
    }

    private fun handleWechatLogin() {
        // Without WeChat installed, the failure goes straight to the login-finish stream rather
        // than the response stream, and no request is sent.
        if (!iwxapi.isWXAppInstalled) {
            _mLoginFinishLiveData.value = LoginBean().apply { isLogin = false }
            return
        }
        // Asks for user-info scope, with a fixed state tag attached to the request.
        SendAuth.Req().apply {
            scope = "snsapi_userinfo"
            state = "xsb_wechat_login"
            iwxapi.sendReq(this)
        }
    }

    override fun isWXAppInstalled(): Boolean {
      return  iwxapi.isWXAppInstalled
    }

    override fun isTencentAppInstalled(context: Context): Boolean {
        return tencent.isQQInstalled(context)
    }

    private fun handleQQLogin(activity: Activity) {
        // The listener comes from the Tencent provider, whose callbacks forward to handQQResp on
        // the login service.
        mQQLoginListener = ARouter.getInstance().navigation(ITencentService::class.java).getQQLoginListener()
        // If a QQ session is still valid, no login starts and nothing is emitted, so observers
        // receive no event.
        if (!tencent.isSessionValid) {
            tencent.login(activity, "get_user_info", mQQLoginListener)
        } else {
            Log.e(TAG, "已登录QQ")
        }
    }
}
