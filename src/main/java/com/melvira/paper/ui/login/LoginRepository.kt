/*
 * Sends login requests through the shared Retrofit API service for WeChat, QQ and phone sign-in,
 * and asks for a verification code. Each login builds its request, passes it through
 * executeResponse, and wraps that in safeApiCall with an error message, returning a
 * ResultBean<UserLoginInfo>.
 */
package com.melvira.paper.ui.login

import com.melvira.paper.api.RetrofitClient
import com.melvira.paper.model.BaseResponse
import com.melvira.paper.model.ResultBean
import com.melvira.paper.model.UserLoginInfo
import com.melvira.paper.repository.BaseRepository

class LoginRepository : BaseRepository() {

    private suspend fun requestLoginWechat(code: String): ResultBean<UserLoginInfo> {
        // A fixed literal goes before the authorization code as the first request argument.
        return executeResponse(RetrofitClient.apiService.loginWechat("wechatclient", code))
    }

    suspend fun loginWechat(code: String): ResultBean<UserLoginInfo> {
        return safeApiCall("网络错误") { requestLoginWechat(code) }
    }

    private suspend fun requestLoginQQ(accessToken: String, openId: String): ResultBean<UserLoginInfo> {
        return executeResponse(RetrofitClient.apiService.loginQQ("qqclient", accessToken, openId))
    }

    suspend fun loginQQ(accessToken: String, openId: String): ResultBean<UserLoginInfo> {
        return safeApiCall("网络错误") { requestLoginQQ(accessToken, openId) }
    }

    suspend fun loginPhone(phone: String, validCode: String): ResultBean<UserLoginInfo> {
        // Unlike the other two logins, this one builds its request inline instead of in a private
        // helper.
        return safeApiCall("") {
                executeResponse(RetrofitClient.apiService.loginPhone("mobile", phone, validCode))
            }
    }

    /**
     * This returns nothing. Any exception from the request is printed and swallowed, so callers
     * cannot tell whether the code was sent.
     */
    suspend fun getValidCode(phone: String){
        try {
            RetrofitClient.apiService.getValidCode(phone)
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

}
