/*
 * Login screen that offers WeChat, QQ and phone sign-in, and on success sends the user on to a
 * requested page or closes. Third-party results arrive on the login service's response LiveData.
 * On success, the result string and request code go to the view model's loginQQ or loginWechat. A
 * separate finish LiveData carries the final outcome and drives the success toast and navigation.
 * The view model's uiState turns the loading dialog on and off. Phone login is a separate page
 * whose result returns through onActivityResult.
 */
package com.melvira.paper.ui.login

import android.content.Intent
import android.view.View

import androidx.lifecycle.Observer

import com.alibaba.android.arouter.launcher.ARouter
import com.melvira.paper.Constant
import com.melvira.paper.R
import com.melvira.paper.common.Preference
import com.melvira.paper.common.showToastK
import com.melvira.paper.common.UmLog
import com.melvira.paper.ext.changeVisible
import com.melvira.paper.service.AppService
import com.melvira.paper.service.login.LoginBean
import com.melvira.paper.service.tencent.ITencentService
import com.melvira.paper.ui.base.BaseVMActivity
import com.melvira.paper.view.LoadingDialog
import com.tencent.tauth.Tencent

import kotlinx.android.synthetic.main.activity_login.*

import org.koin.androidx.viewmodel.ext.android.viewModel

class LoginActivity : BaseVMActivity<LoginViewModel>() {

    private val mViewModel by viewModel<LoginViewModel>()
    private var mLoadingDialog: LoadingDialog? = null
    private var mUserPPu by Preference("user_ppu", "")
    private var mUserId by Preference("user_id", 0L)

    private fun showLoadingDialog() {
        // A new dialog is built each time progress turns on, and dismiss acts only on the most
        // recent one.
        mLoadingDialog = LoadingDialog(this);
        mLoadingDialog?.show(R.string.login_validating);
    }

    private fun dismissLoadingDialog() {
        mLoadingDialog?.dismiss();
    }

    override fun getLayoutResId(): Int = R.layout.activity_login

    override fun initData() {
    }

    override fun initView() {
        setToolbarTitle(R.string.login_title);

        val loginService = AppService.loginService

        // A null bean, or isLogin being anything but true, only shows the failure toast. A missing
        // resultData becomes "" and a missing code becomes -1 before being passed on.
        loginService?.getRespLiveData()?.observe(this, object : Observer<LoginBean> {
            override fun onChanged(t: LoginBean?) {
                if (t != null && t.isLogin == true) {// 登录的结果
                    onSuccessLogin(t.resultData ?: "", t.code ?: -1)
                } else {
                    showToastK(getString(R.string.login_fail));
                }
            }
        })

        layout_wechat_login.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                loginService?.startLogin(Constant.REQ_CODE_WECHAT, this@LoginActivity);
                UmLog.onEvent("login_page_click", mutableMapOf("type" to "weixin"));
            }
        });
        // The WeChat button is visible only when the service reports WeChat installed; a null
        // service hides it, and the QQ button below follows the same rule.
        layout_wechat_login.changeVisible(loginService?.isWXAppInstalled() ?: false);

        layout_qq_login.changeVisible(loginService?.isTencentAppInstalled(this) ?: false);

        layout_qq_login.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                loginService?.startLogin(Constant.REQ_CODE_QQ, this@LoginActivity)
                UmLog.onEvent("login_page_click", mutableMapOf("type" to "qq"));
            }
        })

        layout_phone_login.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                goPhoneLoginPage();
                UmLog.onEvent("login_page_click", mutableMapOf("type" to "phone"));
            }
        })


        ProtocolViewHelper.showView(tv_user_protocol);
        UmLog.onEvent("login_page_show");
    }

    private fun goPhoneLoginPage() {
        // Started for result with REQ_CODE_PHONE so onActivityResult can tell the phone flow apart
        // from the QQ callback.
        ARouter.getInstance().build("/jump/loginphone").navigation(this, Constant.REQ_CODE_PHONE);
    }

    /**
     * 登录成功 跳转不同的页面
     */
    private fun onGoPage() {
        // If the launching intent carried PATH_ACTIVITY_KEY, navigates to that route with the
        // whole extras bundle forwarded and the key re-added, then finishes. Without the key it
        // only finishes.
        val bundle = intent?.extras;
        val path = bundle?.getString("PATH_ACTIVITY_KEY");
        path?.let {
            ARouter.getInstance().build(bundle?.getString("PATH_ACTIVITY_KEY")).with(bundle)
                .withString("PATH_ACTIVITY_KEY", bundle?.getString("PATH_ACTIVITY_KEY"))
                .navigation()
            finish();
        } ?: finish();
    }

    /**
     * 当第三方的的登录返回的结果
     * @param result String  第三方登录返回的数据
     * @param reqCode Int  1: 微信登录    2:qq登录
     */
    private fun onSuccessLogin(result: String, reqCode: Int) {
        // A code matching neither constant, such as the -1 fallback unless a constant equals it,
        // triggers no login call.
        when (reqCode) {
            Constant.REQ_CODE_QQ -> mViewModel.loginQQ(result);
            Constant.REQ_CODE_WECHAT -> mViewModel.loginWechat(result);
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // For the phone flow, only RES_CODE_PHONE leads on to onGoPage; any other result code
        // leaves the screen open.
        if (requestCode == Constant.REQ_CODE_PHONE) {
            if (resultCode == Constant.RES_CODE_PHONE) onGoPage();
        } else { //若为qq登录的回调
            // Every request code other than the phone one goes to the Tencent SDK, using the QQ
            // listener looked up from ARouter.
            Tencent.onActivityResultData(
                requestCode,
                resultCode,
                data,
                ARouter.getInstance().navigation(ITencentService::class.java).getQQLoginListener()
            );
        }


        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun startObserve() {
        // On a true isLogin, shows the success toast and leaves via onGoPage. Anything else only
        // shows the failure toast, and the user stays on this screen.
        AppService.loginService?.getLoginFinishLiveData()?.observe(this, object : Observer<LoginBean> {
            override fun onChanged(t: LoginBean) {
                if (t.isLogin == true) {
                    showToastK(getString(R.string.login_success));
                    onGoPage();
                } else {
                    showToastK(getString(R.string.login_fail));
                }
            }
        });


        // The loading dialog follows showProgress, so the view model decides how long the
        // validating dialog stays up.
        mViewModel.uiState.observe(this, Observer<LoginViewModel.LoginUiModel> { state ->
            if (state.showProgress) {
                showLoadingDialog();
            } else {
                dismissLoadingDialog();
            }
        });

    }
}
