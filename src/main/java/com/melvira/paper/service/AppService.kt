/*
 * Holds the login and Tencent service providers, looked up once through ARouter when the companion
 * object is first accessed.
 */
package com.melvira.paper.service

import com.alibaba.android.arouter.launcher.ARouter
import com.melvira.paper.service.login.ILoginService
import com.melvira.paper.service.tencent.ITencentService

class AppService {
    companion object {
        val loginService = ARouter.getInstance().navigation(ILoginService::class.java)

        val tencentService = ARouter.getInstance().navigation(ITencentService::class.java)
    }
}
