/*
 * Provides a WeChat API handle and a single QQ login listener. The listener turns each QQ SDK
 * outcome into a handQQResp call on the login service taken from AppService. ARouter calls init,
 * and init must run before getWxApi is used because the WeChat handle is lateinit.
 */
package com.melvira.paper.service.tencent

import android.content.Context
import android.util.Log
import com.melvira.paper.service.AppService
import com.melvira.paper.service.login.ILoginService
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError

private const val TAG = "LoginService"

class TencentServiceService : ITencentService {
    private lateinit var iwxapi: IWXAPI
    override fun getWxApi(): IWXAPI {
        return iwxapi
    }

    private lateinit var tencent: Tencent


    /**
     * Created together with this service, and the same instance is returned for every QQ login.
     */
    private val mQQLoginListener: IUiListener = QQLoginListener()
    override fun getQQLoginListener(): IUiListener {
        return mQQLoginListener
    }


    private inner class QQLoginListener : IUiListener{
            /**
             * Read from AppService once, when this listener and therefore the service are
             * constructed.
             */
            val loginService: ILoginService = AppService.loginService
        override fun onComplete(obj: Any) {
            // A completed login passes the SDK result object, which handQQResp reports as
            // isLogin=true.
            loginService.handQQResp(obj)
        }

        /**
         * Cancel and error both pass no response, which handQQResp reports as isLogin=false.
         */
        override fun onCancel() {
            loginService.handQQResp()
        }

        override fun onError(uiError: UiError) {
            // The error code, message and detail are only logged; the login service receives none
            // of them.
            Log.e(
                TAG, "error code: ${uiError.errorCode}, " +
                        "error message: ${uiError.errorMessage}, " +
                        " error detail; ${uiError.errorDetail}"
            )

            loginService.handQQResp()
        }
    }
    override fun init(context: Context) {
        iwxapi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true)
        iwxapi.registerApp("YOUR_WX_APP_ID")

        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context)
    }
}
