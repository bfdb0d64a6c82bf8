/*
 * Drives a phone-and-code login screen, exposing button-enable flags, countdown seconds, load
 * status and submit state through LiveData. Text edits arrive via changePhone and changeValidCode,
 * which store the input and recompute the enable flags from both stored values. submitValidCode
 * requests a code off the main thread and starts a 60-second timer that blocks repeat requests
 * until it finishes. login expects both phone and code to be set already, and it hands either the
 * result or an all-null placeholder to AppService.loginService.
 */
package com.melvira.paper.ui.login.phone

import android.os.CountDownTimer
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.melvira.paper.SimpleLoadStatus
import com.melvira.paper.extension.checkResult
import com.melvira.paper.model.UserLoginInfo
import com.melvira.paper.service.AppService
import com.melvira.paper.ui.base.BaseViewModel
import com.melvira.paper.ui.login.LoginRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PhoneLoginViewModel : BaseViewModel() {

    /**
     * 仓库
     */
    private val mLoginRepository by lazy { LoginRepository() }

    //-------------------------------------------------------------------UI数据-------------------------------------------------------------------//
    /**
     * 是否可以获取验证码
     */
    val mEnableGetValidCode = MutableLiveData<Boolean>()

    /**
     * 是否可以登录
     */
    val mEnableLogin = MutableLiveData<Boolean>()

    /**
     * 倒计时时间
     */
    val mCount = MutableLiveData<Long>()

    /**
     * 简单加载状态
     */
    val mSimpleLoadStatus = MutableLiveData<SimpleLoadStatus>()

    /**
     * 是否已经提交
     */
    val mHasSubmit = MutableLiveData<Boolean>()

    /**
     * 手机号
     */
    private var mPhone: String? = null

    /**
     * 验证码
     */
    private var mValidCode: String? = null

    /**
     * 是否在倒计时
     */
    private var mIsCountDowning: Boolean = false
    /**
     * Kept so onCleared can cancel it, stopping ticks from posting to LiveData after the ViewModel
     * is gone.
     */
    private var mCountDownTimer: CountDownTimer? = null

    init {
        mSimpleLoadStatus.value = SimpleLoadStatus.DEFAULT
    }

    /**
     * 更换手机号
     */
    fun changePhone(phone: String) {
        mPhone = phone
        val hasPhone = isValidPhone(phone)
        // During a countdown the get-code button stays disabled even if the number becomes valid;
        // onFinish re-evaluates it.
        if (!mIsCountDowning) {
            mEnableGetValidCode.value = hasPhone
        }
        mEnableLogin.value = isEnterValidCode(mValidCode) && hasPhone
    }

    /**
     * 更换验证码
     */
    fun changeValidCode(validCode: String) {
        mValidCode = validCode
        mEnableLogin.value = isEnterValidCode(validCode) && isValidPhone(mPhone)
    }

    /**
     * 获取验证码
     */
    fun submitValidCode() {
        // Repeat taps are ignored while counting down; the flag is set on the main thread before
        // returning, so a second call is rejected.
        if (!mIsCountDowning) {
            viewModelScope.launch {
                // The request's result is discarded; the timer starts whether or not it succeeds.
                withContext(Dispatchers.IO) {
                    //请求验证码
                    mLoginRepository.getValidCode(mPhone!!)
                }
            }
            //开始倒计时
            mIsCountDowning = true
            mHasSubmit.value = true
            mCountDownTimer = object : CountDownTimer(60000L, 1000L) {
                //倒计时结束
                override fun onFinish() {
                    mCount.value = 0L
                    mIsCountDowning = false
                    // Re-enables the button only if the currently stored phone is still valid.
                    mEnableGetValidCode.value = isValidPhone(mPhone)
                }

                //计时ing
                override fun onTick(millisUntilFinished: Long) {
                    // Integer division floors, so 59,999 ms left shows 59; onFinish later posts 0.
                    mCount.value = millisUntilFinished / 1000
                }
            }.apply { start() }
        }
    }

    /**
     * 登录
     */
    fun login() {
        if (mSimpleLoadStatus.value == SimpleLoadStatus.LOADING) {
            return
        }
        mSimpleLoadStatus.value = SimpleLoadStatus.LOADING
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                mLoginRepository.loginPhone(
                    mPhone!!,
                    mValidCode!!
                )
            }
            checkResult(result, {
                AppService.loginService.loginresult(it)
            }, {
                mErrorMsg.value = it
                AppService.loginService.loginresult(UserLoginInfo(null, null, null))
            })
            mSimpleLoadStatus.value = SimpleLoadStatus.COMPLETE
        }
    }

    //-------------------------------------------------------------------私有函数-------------------------------------------------------------------//

    private fun isValidPhone(phone: String?): Boolean {
        // The prefix is checked untrimmed but the length trimmed, so "13800138000 " passes, while
        // " 13800138000" fails.
        return phone?.startsWith("1") == true && phone.trim().length == 11
    }

    private fun isEnterValidCode(validCode: String?): Boolean {
        return !TextUtils.isEmpty(validCode)
    }

    override fun onCleared() {
        super.onCleared()
        mCountDownTimer?.cancel()
    }
}
