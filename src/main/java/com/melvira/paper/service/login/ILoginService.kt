/*
 * ARouter provider contract for third-party login: start a WeChat or QQ flow by request code, feed
 * SDK responses back in, record the server's login result, and observe login, logout and
 * raw-response events as LiveData of LoginBean.
 */
package com.melvira.paper.service.login

import android.app.Activity
import android.content.Context
import androidx.lifecycle.LiveData
import com.alibaba.android.arouter.facade.template.IProvider
import com.melvira.paper.model.UserLoginInfo
import com.tencent.mm.opensdk.modelbase.BaseResp

interface ILoginService : IProvider {

    fun isLogin(): Boolean

    fun loginOut()

    fun loginresult(userInfo: UserLoginInfo)

    fun startLogin(code: Int,activity: Activity)
    fun isWXAppInstalled():Boolean
    fun isTencentAppInstalled(context: Context):Boolean

    /**
     * Callers pass no argument to report a failed or cancelled QQ login.
     */
    fun handQQResp(resp: Any? = null)
    fun handWxResp(resp: BaseResp)

    fun getLoginFinishLiveData(): LiveData<LoginBean>

    fun getLogoutFinishLiveData(): LiveData<LoginBean>

    fun getRespLiveData(): LiveData<LoginBean>
}
