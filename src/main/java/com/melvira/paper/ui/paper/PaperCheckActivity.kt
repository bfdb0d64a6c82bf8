/*
 * Lets the user choose a paper file or pasted text, upload it, enter a title and author, and
 * submit it for either checking or reduction, as chosen in a radio group. User actions go to
 * PaperUploadViewModel, and the activity observes its LiveData. uiState sets which groups of views
 * are shown and toggles the loading dialog, while the upload, check and reduce results fill the
 * form or open the next screen. A file arrives either as the launching Intent's data Uri, once
 * permissions are granted, or as a path returned by the file list screen. Both routes become an
 * InputStream plus a file name passed to the view model. Uploading requires login, and a finished
 * login triggers the upload.
 */
package com.melvira.paper.ui.paper

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.launcher.ARouter
import com.melvira.paper.Constant
import com.melvira.paper.R
import com.melvira.paper.common.UmLog
import com.melvira.paper.ext.changeVisible
import com.melvira.paper.ext.toast
import com.melvira.paper.service.AppService
import com.melvira.paper.ui.base.BaseVMPermissionActivity
import com.melvira.paper.ui.filelist.PaperFileListActivity
import com.melvira.paper.ui.pay.PayActivity
import com.melvira.paper.ui.pay.PaySuccessActivity
import com.melvira.paper.ui.reduce.ReduceActivity
import com.melvira.paper.ui.textcheck.TextCheckActivity
import com.melvira.paper.view.LoadingDialog
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.net.URLDecoder

class PaperCheckActivity : BaseVMPermissionActivity<PaperUploadViewModel>() {

    private val mViewModel by viewModel<PaperUploadViewModel>()

    private var mLoadingDialog: LoadingDialog? = null
    override fun getLayoutResId(): Int {
        return R.layout.activity_paper_upload
    }

    override fun initView() {
        setToolbarTitle(R.string.title_paper_upload)
        // The radio group selects the mode, and each switch is logged with the view model's type
        // after changeModel has updated it.
        findViewById<RadioGroup>(R.id.rg_paper_service).setOnCheckedChangeListener { _, checkId ->
            if (checkId == R.id.rb_check) {
                mViewModel.changeModel(true)
            } else {
                mViewModel.changeModel(false)
            }
            UmLog.onEvent("upload_page_switch_click", linkedMapOf("type" to mViewModel.type))
        }
        // The mode defaults to check when the extra is absent. changeModel is also called
        // directly, because checking a button that is already checked fires no change event.
        val isCheckModel = intent.getBooleanExtra("EXTRA_IS_CHECK_MODEL", true)
        if (isCheckModel) {
            findViewById<RadioButton>(R.id.rb_check).isChecked = true
        } else {
            findViewById<RadioButton>(R.id.rb_reduce).isChecked = true
        }
        mViewModel.changeModel(isCheckModel)
        findViewById<TextView>(R.id.tv_upload_file_select).setOnClickListener {
            UmLog.onEvent("upload_page_file_click", linkedMapOf("type" to mViewModel.type))
            performFileSearch()
        }
        findViewById<TextView>(R.id.tv_upload_content).setOnClickListener {
            UmLog.onEvent("upload_page_text_click", linkedMapOf("type" to mViewModel.type))
            TextCheckActivity.startPageForResult(this, mViewModel.isCheckModel())
        }
        // The upload runs only when logged in. Otherwise the login route opens, and the login
        // observer in startObserve starts the upload once login finishes.
        findViewById<TextView>(R.id.tv_upload_file_upload).setOnClickListener {
            val loginService = AppService.loginService
            if (loginService?.isLogin() == true) {
                mViewModel.upLoadFile()
            } else {
                ARouter.getInstance().build("/jump/login").navigation()
            }
        }
        findViewById<TextView>(R.id.tv_upload_file_check).setOnClickListener {
            submitFile()
        }
        findViewById<ImageView>(R.id.iv_delete_file).setOnClickListener {
            mViewModel.showSelectFileState()
        }

        // 显示新手引导页面
        findViewById<LinearLayout>(R.id.ll_guide).changeVisible("ouside" != intent.getStringExtra("INTENT_CHECK_FROM"))
    }

    override fun initData() {
        // A file handed in through the launching intent is saved now if requestPermissions returns
        // true. Otherwise onPermissionsAllowed saves it later from the intent it is given.
        checkPermissionsAndSaveFile(intent)
        UmLog.onEvent("upload_page_show", linkedMapOf("from" to (intent.getStringExtra("INTENT_CHECK_FROM") ?: "inside")))
    }

    override fun startObserve() {
        AppService.loginService?.getLoginFinishLiveData()?.observe(this, Observer {
            if (it?.isLogin == true) {
                mViewModel.upLoadFile()
            }
        })

        // Each state emission sets the visibility of every view group, and a null flag hides its
        // group through the "?: false" in the helpers.
        mViewModel.uiState.observe(this, Observer {
            if (it.showLoading) {
                showLoadingDialog()
            } else {
                dismissLoadingDialog()
            }
            showOrHideSelectFileView(it.showSelectBtn)
            showOrHideUploadedFileView(it.showSubmitBtn)
            showOrHideCheckFileView(it.showCheckBtn)
            showOrHidePaperStateView(it.showPaperState)
            if (!TextUtils.isEmpty(it.showMsg)) {
                toast(it.showMsg ?: "")
            }
        })
        // Returned title and author overwrite the fields only when non-empty, so text the user
        // already typed is kept when the server sends none.
        mViewModel.uploadFileLiveData.observe(this, Observer {
            UmLog.onEvent("paper_upload", linkedMapOf("from" to (intent.getStringExtra("INTENT_CHECK_FROM") ?: "inside"), "type" to "file"))
            val title = it.title
            val author = it.author
            if (!TextUtils.isEmpty(title)) {
                findViewById<EditText>(R.id.et_title).setText(title)
            }
            if (!TextUtils.isEmpty(author)) {
                findViewById<EditText>(R.id.et_author).setText(author)
            }
            findViewById<LinearLayout>(R.id.ll_guide).visibility = View.GONE
        })
        // A paid result skips payment, opens the success page flagged as free and closes this
        // screen. Otherwise the payment page opens, and its RESULT_OK under PAY_CODE finishes this
        // activity.
        mViewModel.checkFileLiveData.observe(this, Observer {
            if (it.paid == true) {
                val intent = Intent(this@PaperCheckActivity, PaySuccessActivity::class.java)
                intent.putExtra("INTENT_PAY_FREE_KEY", true)
                startActivity(intent)
                finish()
            } else {
                PayActivity.startPageForResult(this, it, PayActivity.FROM_CHECK)
            }
        })
        mViewModel.mFilterFileName.observe(this, Observer {
            findViewById<TextView>(R.id.tv_upload_file_name).text = it
        })
        mViewModel.reduceFileLiveData.observe(this, Observer {
            ReduceActivity.startPageForResult(this, it)
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are ignored, so backing out of the file list or payment
        // changes nothing here.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                Constant.PAY_CODE -> {
                    finish()
                }
                Constant.REQUEST_FILE_CODE -> {
                    // The file list screen returns the chosen file's path under FILE_PATH.
                    val filePath = data?.getStringExtra("FILE_PATH") ?: ""
                    saveFileFromFileChosen(filePath)
                }
            }
        }
    }

    override fun onPermissionsAllowed(intent: Intent) {
        saveFile(intent)
    }

    /**
     * 来自文件管理器，则模拟IO流存储文件
     */
    private fun saveFileFromFileChosen(filePath: String) {
        // The name is the text after the last "/". For "/sdcard/a/b.docx", lastIndexOf gives 9,
        // start is 10 and the name is "b.docx". A path with no "/" gives -1 + 1 = 0, so the whole
        // string is used.
        val start = filePath.lastIndexOf("/") + 1
        val fileName = filePath.substring(start)
        val fis = FileInputStream(File(filePath))
        saveFile(fis, fileName)
    }

    /**
     * 存储sdcard文本文件
     */
    private fun checkPermissionsAndSaveFile(intent: Intent) {
        if (requestPermissions()) {
            saveFile(intent)
        }
    }

    /**
     * 存储sdcard文本文件
     */
    private fun saveFile(intent: Intent) {
        // An intent without a data Uri leaves nothing to save.
        val uri = intent.data
        if (uri != null) {
            Log.i("TAG", "Uri: $uri")
            // The Uri string is percent-decoded and re-parsed only to derive a readable name; the
            // stream is still opened from the original uri. The last path segment is reduced to
            // its final name component, and an empty result, "." or ".." falls back to the default
            // name.
            var path = uri.toString()
            path = URLDecoder.decode(path)
            val parsedUri = Uri.parse(path)
            val fileName = parsedUri.lastPathSegment
                ?.let { File(it).name }
                ?.takeIf { it.isNotEmpty() && it != "." && it != ".." }
                ?: "您的论文.doc"
            saveFile(contentResolver.openInputStream(uri)!!, fileName)
        }
    }

    /**
     * Both input routes meet here, and the stream and name go unchanged to the view model's
     * saveFile.
     */
    private fun saveFile(inputStream: InputStream, fileName: String) {
        mViewModel.saveFile(inputStream, fileName)
    }

    /**
     * 提交文件
     */
    private fun submitFile() {
        // Title and author are both required. The first empty one shows its prompt toast and stops
        // the submission.
        val title = findViewById<EditText>(R.id.et_title).text.toString()
        val author = findViewById<EditText>(R.id.et_author).text.toString()
        if (TextUtils.isEmpty(title)) {
            toast(R.string.upload_file_title)
            return
        }
        if (TextUtils.isEmpty(author)) {
            toast(R.string.upload_file_author)
            return
        }
        mViewModel.submitFile(title, author)
    }

    /**
     * 进入sdcard文件搜索界面
     */
    private fun performFileSearch() {
        PaperFileListActivity.startActivity(this)
    }

    /**
     * 是否显示选择论文文件入口界面
     */
    private fun showOrHideSelectFileView(isShow: Boolean?) {
        // Choosing a file and entering text share one flag, so both entry points appear and
        // disappear together.
        findViewById<TextView>(R.id.tv_upload_file_select).changeVisible(isShow ?: false)
        findViewById<TextView>(R.id.tv_upload_content).changeVisible(isShow ?: false)
    }

    /**
     * 是否显示提交按钮
     */
    private fun showOrHideUploadedFileView(isShow: Boolean?) {
        findViewById<TextView>(R.id.tv_upload_file_upload).changeVisible(isShow ?: false)
    }

    /**
     * 是否显示检测按钮
     */
    private fun showOrHideCheckFileView(isShow: Boolean?) {
        // The check button and the title and author inputs with their labels are shown together,
        // since submitting reads both fields.
        findViewById<TextView>(R.id.tv_upload_file_check).changeVisible(isShow ?: false)
        findViewById<TextView>(R.id.tv_title).changeVisible(isShow ?: false)
        findViewById<EditText>(R.id.et_title).changeVisible(isShow ?: false)
        findViewById<TextView>(R.id.tv_author).changeVisible(isShow ?: false)
        findViewById<EditText>(R.id.et_author).changeVisible(isShow ?: false)
    }

    /**
     * 是否显示论文状态界面
     */
    private fun showOrHidePaperStateView(isShow: Boolean?) {
        findViewById<ImageView>(R.id.iv_delete_file).changeVisible(isShow ?: false)
        findViewById<LinearLayout>(R.id.rl_state).changeVisible(isShow ?: false)
    }


    private fun showLoadingDialog() {
        mLoadingDialog = LoadingDialog(this)
        mLoadingDialog?.show(R.string.loading)
    }

    private fun dismissLoadingDialog() {
        mLoadingDialog?.dismiss()
    }

}
