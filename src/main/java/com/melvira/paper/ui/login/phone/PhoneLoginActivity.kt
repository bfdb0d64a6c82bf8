/*
 * Phone-number login screen. Text watchers push the trimmed phone and code text into
 * PhoneLoginViewModel, and that view model's LiveData sets whether the get-code and login buttons
 * are enabled and drives the countdown label, the toasts and the loading dialog. The login result
 * arrives through AppService.loginService: success returns Constant.RES_CODE_PHONE to the caller
 * and finishes, and anything else shows a failure toast. A global layout listener scrolls the root
 * so the login block stays above the soft keyboard.
 */
package com.melvira.paper.ui.login.phone

import android.graphics.Rect
import android.view.View
import androidx.lifecycle.Observer
import com.melvira.paper.Constant
import com.melvira.paper.R
import com.melvira.paper.SimpleLoadStatus
import com.melvira.paper.common.NetWorkUtils
import com.melvira.paper.common.getStringK
import com.melvira.paper.common.showToastK
import com.melvira.paper.ext.listener.textWatcher
import com.melvira.paper.service.AppService
import com.melvira.paper.ui.base.BaseVMActivity
import com.melvira.paper.ui.login.ProtocolViewHelper
import com.melvira.paper.view.LoadingDialog
import kotlinx.android.synthetic.main.activity_phone_login.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class PhoneLoginActivity : BaseVMActivity<PhoneLoginViewModel>() {

    /**
     * Null until the first LOADING status, then the most recently created dialog, which is the
     * only one dismissLoadingDialog closes.
     */
    private var mLoadingDialog: LoadingDialog? = null

    val mViewModel: PhoneLoginViewModel by viewModel()


    override fun getLayoutResId(): Int {
        return R.layout.activity_phone_login
    }

    override fun initData() {

    }

    private fun showLoadingDialog() {
        mLoadingDialog = LoadingDialog(this)
        mLoadingDialog?.show(R.string.login_validating)
    }

    private fun dismissLoadingDialog() {
        mLoadingDialog?.dismiss()
    }


    override fun initView() {
        setToolbarTitle(R.string.valid_phone)
        // Each keystroke sends the trimmed text, and the view model decides from it whether each
        // button becomes enabled.
        this.et_phone.textWatcher {
            onTextChanged { _, _, _, _ ->
                mViewModel.changePhone(this@PhoneLoginActivity.et_phone.text.trim().toString())
            }
        }

        this.et_code.textWatcher {
            onTextChanged { _, _, _, _ ->
                mViewModel.changeValidCode(this@PhoneLoginActivity.et_code.text.trim().toString())
            }
        }
        // Stays disabled until mEnableGetValidCode emits true.
        this.tv_get_code.isEnabled = false
        this.tv_get_code.setOnClickListener {
            // When offline the click does nothing, with no message.
            if (NetWorkUtils.isNetworkAvailable(this)) {
                mViewModel.submitValidCode()
            }
        }
        this.btn_login.isEnabled = false
        this.btn_login.setOnClickListener {
            mViewModel.login()
        }
        ProtocolViewHelper.showView(this.tv_agreement)


        addSoftKeyboardAdjustListener(this.layout_login_root, this.layout_login_info)
    }

    private fun addSoftKeyboardAdjustListener(root: View, bottomView: View) {
        // Runs on every layout pass of the tree, so it fires both when the keyboard opens and when
        // it closes.
        root.viewTreeObserver.addOnGlobalLayoutListener {
            // 获取可视区域
            val visibleFrame = Rect()
            this.window.decorView.getWindowVisibleDisplayFrame(visibleFrame)

            val decorViewHeight = window.decorView.height
            // This is how far the visible frame's bottom sits above bottomView.bottom. For
            // example, with a decor height of 2000, a visible bottom of 1200 and bottomView.bottom
            // at 1500, the result is 800 - 500 = 300, and the root scrolls to 360.
            val deltaY = decorViewHeight - visibleFrame.bottom -
                    (decorViewHeight - bottomView.bottom)

            // 可视区域底部遮挡了底部视图，认为是软键盘弹起
            if (deltaY > 0) {
                // 滚动根布局以显示输入框
                root.scrollTo(0, deltaY + 60)
            } else {
                // 键盘不显示时恢复位置
                root.scrollTo(0, 0)
            }
        }
    }

    override fun startObserve() {
        // If loginService is null, no login result is observed. An isLogin of null counts as a
        // failure.
        AppService.loginService?.getLoginFinishLiveData()?.observe(this, Observer {
            if (it.isLogin == true) {
                setResult(Constant.RES_CODE_PHONE)
                finish()
            } else {
                showToastK(getString(R.string.login_fail))
            }
        })
        this.mViewModel.apply {
            mEnableGetValidCode.observe(this@PhoneLoginActivity, Observer {
                this@PhoneLoginActivity.tv_get_code.isEnabled = it

            })

            mEnableLogin.observe(this@PhoneLoginActivity, Observer {
                this@PhoneLoginActivity.btn_login.isEnabled = it
            })

            mCount.observe(this@PhoneLoginActivity, Observer {
                // Any positive count shows the remaining-count text, and zero or below restores
                // the get-code label.
                this@PhoneLoginActivity.tv_get_code.text = if (it > 0) {
                    getStringK(R.string.left_time_get_code, it.toInt())
                } else {
                    getStringK(R.string.get_valid_code)
                }
            })

            mHasSubmit.observe(this@PhoneLoginActivity, Observer {
                if (it) {
                    showToastK("已发送")
                }
            })

            mSimpleLoadStatus.observe(this@PhoneLoginActivity, Observer {
                // Statuses other than LOADING and COMPLETE leave the dialog unchanged.
                when (it) {
                    SimpleLoadStatus.LOADING -> {
                        showLoadingDialog()
                    }
                    SimpleLoadStatus.COMPLETE -> {
                        dismissLoadingDialog()
                    }
                    else -> {
                    }
                }
            })

            mErrorMsg.observe(this@PhoneLoginActivity, Observer {
                showToastK(it)
            })

        }
    }
}
