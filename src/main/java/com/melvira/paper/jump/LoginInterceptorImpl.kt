/*
 * Gates ARouter navigations on login. A route whose extras carry login="1" is stopped while the
 * user is logged out, and the login route is opened instead; every other route continues.
 */
package com.melvira.paper.jump

import android.content.Context
import android.util.Log
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.InterceptorCallback
import com.alibaba.android.arouter.facade.template.IInterceptor
import com.alibaba.android.arouter.launcher.ARouter
import com.melvira.paper.MainLooper
import com.melvira.paper.service.AppService
import com.melvira.paper.service.login.ILoginService

/**
 * 需要登录拦截
 */
class LoginInterceptorImpl : IInterceptor {

    /**
     * This is read once when the object is built. If it is null, isLogin is null, the `== false`
     * test fails, and the route is let through.
     */
    var loginService: ILoginService? = AppService.loginService

    override fun init(context: Context?) {

    }

    override fun process(postcard: Postcard?, callback: InterceptorCallback?) {
        val needLogin = postcard?.extras?.getString("login")

        val isLogin = loginService?.isLogin()
        Log.d(LoginInterceptorImpl::class.java.simpleName, " needLogin： $needLogin，isLogin：$isLogin")
        if ("1" == needLogin && isLogin == false) {
            MainLooper.runOnUiThread(Runnable {
                // The redirect keeps the original extras and stores the blocked path under
                // "PATH_ACTIVITY_KEY". greenChannel skips interceptors, so this redirect is not
                // caught again here.
                ARouter.getInstance().build("/jump/login")
                    .with(postcard?.extras)
                    .withString("PATH_ACTIVITY_KEY", postcard?.path)
                    .greenChannel()
                    .navigation()
            })
            // The original navigation is cancelled with a null cause once the redirect has been
            // posted.
            callback?.onInterrupt(null)
        } else {
            callback?.onContinue(postcard)
        }
    }

}
