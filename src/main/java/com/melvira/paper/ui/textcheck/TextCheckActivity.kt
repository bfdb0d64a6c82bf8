/*
 * Collects a title, an author and some text, checks that the user is logged in, and then asks the
 * view model to submit them. The launching intent chooses check or reduce mode. The view model's
 * live data drives the rest: loading state shows or hides a dialog and messages become toasts. A
 * checked file goes either to a free success page or to payment, and a reduced file goes to the
 * reduce page. On the first resume the page offers to paste long clipboard text. A RESULT_OK from
 * a child started under Constant.PAY_CODE is passed back to the caller and closes this page.
 */
package com.melvira.paper.ui.textcheck

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.text.TextUtils
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.launcher.ARouter
import com.melvira.paper.Constant
import com.melvira.paper.R
import com.melvira.paper.common.ClipboardUtils
import com.melvira.paper.common.UmLog
import com.melvira.paper.ext.toast
import com.melvira.paper.service.AppService
import com.melvira.paper.ui.base.BaseVMActivity
import com.melvira.paper.ui.paper.PaperUploadViewModel
import com.melvira.paper.ui.pay.PayActivity
import com.melvira.paper.ui.pay.PaySuccessActivity
import com.melvira.paper.ui.reduce.ReduceActivity
import com.melvira.paper.view.LoadingDialog
import com.melvira.paper.view.NormalDialog
import kotlinx.android.synthetic.main.activity_text_check.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class TextCheckActivity : BaseVMActivity<PaperUploadViewModel>() {
    private val mViewModel by viewModel<PaperUploadViewModel>()

    private var mLoadingDialog:LoadingDialog?=null

    /**
     * Stays true until the clipboard dialog has been shown once, so later resumes don't offer it
     * again. Short clipboard text leaves it true, and the clipboard is checked again on the next
     * resume.
     */
    private var mIsFirst = true

    override fun getLayoutResId(): Int {
        return R.layout.activity_text_check
    }

    override fun startObserve() {
        mViewModel.uiState.observe(this, Observer {
            if(it.showLoading){showLoadingDialog()}else{dismissLoadingDialog()}
            if(!it.showMsg.isNullOrEmpty()){toast(it.showMsg ?: "")}
        })
        mViewModel.checkFileLiveData.observe(this, Observer {
            val values = mutableMapOf<String,String>()
            values["from"] = "inside"
            values["type"] = "text"
            UmLog.onEvent("paper_upload",values)

            // paid is nullable, so only an explicit true takes the free success path; false or
            // null goes to payment.
            if(it.paid == true){
                val intent = Intent(this@TextCheckActivity,PaySuccessActivity::class.java)
                intent.putExtra("INTENT_PAY_FREE_KEY",true)
                startActivity(intent)
                finish()
            }else{
                // The pay page comes back under request code 1000, so a paid order finishes this
                // page too.
                PayActivity.startPageForResult(this, it,PayActivity.FROM_CHECK)
            }
        })
        mViewModel.reduceFileLiveData.observe(this, Observer{
            ReduceActivity.startPageForResult(this, it)
        })
    }

    companion object{
        /**
         * Launches under Constant.PAY_CODE, the same code that onActivityResult checks, so a
         * completed flow here sends RESULT_OK back to the caller.
         */
        fun startPageForResult(context: Activity,isCheckModel:Boolean){
            context.startActivityForResult(Intent(context,TextCheckActivity::class.java).apply {
                putExtra("EXTRA_IS_CHECK_MODEL",isCheckModel)
            },Constant.PAY_CODE)
        }
    }

    override fun initView() {
        // Defaults to check mode when the extra is absent. changeModel is called before
        // mViewModel.type is read for the event below.
        val isCheckModel = intent.getBooleanExtra("EXTRA_IS_CHECK_MODEL",true)
        mViewModel.changeModel(isCheckModel)
        setToolbarTitle(if(isCheckModel) R.string.title_text_check else R.string.title_text_reduce)

        val values = mutableMapOf<String,String>()
        values["type"] = mViewModel.type
        UmLog.onEvent("text_page_show",values)
    }

    override fun onResume() {
        super.onResume()
        if(mIsFirst){
            checkClipboardContent()
        }
    }

    private fun checkClipboardContent(){
        val clipboardText = ClipboardUtils.getClipboardText()
        // Only text longer than 100 characters triggers the offer. For example, 80 characters
        // shows nothing and leaves mIsFirst true.
        if(clipboardText.length>100){
            showCopyClipboardDialog(clipboardText)
            mIsFirst = false
        }
    }

    private fun showCopyClipboardDialog(text : String){
        NormalDialog.Builder(this@TextCheckActivity)
            .setTitle(getString(R.string.intelligent_recognization))
            .setMessage(getString(R.string.copy_clipboard_description))
            .setCancelable(false)
            .setPositiveButton(getString(R.string.ok), DialogInterface.OnClickListener { dialog, _ ->
                et_content.setText(text)
                dialog.dismiss()
            })
            .setNegativeButton(getString(R.string.not_need_now), DialogInterface.OnClickListener { dialog, _ ->  dialog.dismiss() })
            .show()
    }

    override fun initData() {
        tv_paper_check.setOnClickListener {
            // A null login service counts as logged out and routes to the login page.
            if(AppService.loginService?.isLogin() == true){
                check()
            }else{
                ARouter.getInstance().build("/jump/login").navigation()
            }
        }
    }

    private fun check(){
        val title = et_title.text.toString()
        val author = et_author.text.toString()

        // Fields are checked in the order title, author, content, and only the first empty one is
        // reported.
        if(TextUtils.isEmpty(title)){
            toast(R.string.upload_file_title)
            return
        }
        if(TextUtils.isEmpty(author)){
            toast(R.string.upload_file_author)
            return
        }

        val content = et_content.text.toString()
        if(TextUtils.isEmpty(content)){
            toast(R.string.paper_clip_empty)
            return
        }

        val values = mutableMapOf<String,String>()
        values["type"] = mViewModel.type
        UmLog.onEvent("text_page_start_click",values)

        mViewModel.submitFile(title,author,content)
    }

    private fun showLoadingDialog(){
        mLoadingDialog = LoadingDialog(this)
        mLoadingDialog?.show(R.string.loading)
    }
    private fun dismissLoadingDialog(){
        mLoadingDialog?.dismiss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK with Constant.PAY_CODE is forwarded. Any other result leaves this page
        // open so the user can edit and submit again.
        if(resultCode== Activity.RESULT_OK && requestCode == Constant.PAY_CODE) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

}
