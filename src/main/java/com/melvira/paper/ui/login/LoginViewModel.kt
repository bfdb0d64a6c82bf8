/*
 * Drives QQ and WeChat login. Each login call launches a coroutine in viewModelScope, turns on
 * progress through uiState, runs the repository request on the IO dispatcher, turns progress off,
 * and passes the outcome to AppService.loginService. On success it passes the returned data; on
 * error it passes a UserLoginInfo whose three fields are all null. uiState carries only the
 * progress flag, and each emit builds a fresh LoginUiModel.
 */
package com.melvira.paper.ui.login

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.melvira.paper.model.QQLoginResp
import com.melvira.paper.model.ResultBean
import com.melvira.paper.model.UserLoginInfo
import com.melvira.paper.service.AppService
import com.melvira.paper.ui.base.BaseViewModel
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoginViewModel :BaseViewModel() {

    /**
     * Created on the first login call and reused by later ones.
     */
    private val mLoginRepository by lazy { LoginRepository() }
    fun loginQQ(qqResponse: String) {
        viewModelScope.launch {
            showLoading()
            // Only this block runs on IO. The coroutine then resumes on viewModelScope's main
            // dispatcher, so dismissLoading can set the LiveData value directly.
            val bean = withContext(Dispatchers.IO){
                val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                val jsonAdapter = moshi.adapter(QQLoginResp::class.java)
                // qqResponse is parsed as JSON into QQLoginResp, and its accessToken and openid
                // become the repository arguments.
                val resp = jsonAdapter.fromJson(qqResponse)
                mLoginRepository.loginQQ(resp!!.accessToken,resp.openid)
            }
            dismissLoading()
            when (bean) {
                is ResultBean.Success -> {
                    AppService.loginService.loginresult(bean.data)
                }
                is ResultBean.Error -> {
                    // A failed login is reported as an empty login result
                    AppService.loginService.loginresult(UserLoginInfo(null, null, null))
                }
            }
        }
    }

    fun loginWechat(code: String) {
        viewModelScope.launch {
            showLoading()
            val bean = withContext(Dispatchers.IO){
                // The WeChat code goes to the repository unchanged, with no parsing here.
                mLoginRepository.loginWechat(code)
            }
            dismissLoading()
            when (bean) {
                is ResultBean.Success -> {
                    AppService.loginService.loginresult(bean.data)
                }
                is ResultBean.Error -> {
                    // A failed login is reported as an empty login result
                    AppService.loginService.loginresult(UserLoginInfo(null, null, null))
                }
            }

        }
    }


    data class LoginUiModel(
        val showProgress: Boolean,
    )
    private val _uiState = MutableLiveData<LoginUiModel>()
    val uiState : LiveData<LoginUiModel> = _uiState

    private fun <T : Any> checkResult(
        result: ResultBean<T>,
        success: (T) -> Unit,
        error: (String?) -> Unit
    ) {
        if (result is ResultBean.Success) {
            success(result.data)
        } else if (result is ResultBean.Error) {
            error(result.exception.message)
        }
    }

    private fun showLoading() {
        emitUiState(showProgress = true)
    }

    private fun dismissLoading() {
        emitUiState(showProgress = false)
    }



    /**
     * With no argument it emits showProgress = false. Each call replaces the previous state rather
     * than merging with it.
     */
    private fun emitUiState(
        showProgress: Boolean = false
    ) {
        val uiModel = LoginUiModel(
            showProgress = showProgress
        )
        _uiState.value = uiModel
    }

}
