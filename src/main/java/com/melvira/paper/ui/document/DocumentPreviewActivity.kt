/*
 * Shows a downloaded document for an order and offers it for sharing. The order id from the intent
 * starts a download-url request on the view model once permissions are granted. The view model's
 * load status toggles the progress bar and error layout. Its file path, when emitted, is shown in
 * the file reader and turns on the share menu item, and sharing builds one bean per target from
 * the view model's url, name and path.
 */
package com.melvira.paper.ui.document

import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.lifecycle.Observer

import com.melvira.paper.R
import com.melvira.paper.SimpleLoadStatus
import com.melvira.paper.common.getDocumentType
import com.melvira.paper.share.ShareUtil
import com.melvira.paper.share.model.ShareInfoBean
import com.melvira.paper.ui.base.BaseVMPermissionActivity

import kotlinx.android.synthetic.main.activity_document_preview.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class DocumentPreviewActivity : BaseVMPermissionActivity<DocumentPreviewViewModel>() {

    private val mViewModel: DocumentPreviewViewModel by viewModel()

    private var mOrderId: String? = null

    //是否显示右上角分享
    private var mIsShareVisible = false

    override fun getLayoutResId() = R.layout.activity_document_preview

    override fun initView() {
        setToolbarTitle(R.string.document_preview)
    }

    override fun initData() {
        mOrderId = intent.getStringExtra("orderId")
        // Without an order id there is nothing to request, so the screen closes; the later
        // mOrderId!! calls rely on this check.
        if (mOrderId == null) {
            finish()
            return
        }
        // If permissions are not yet granted here, the same request is made from
        // onPermissionsAllowed instead.
        if (requestPermissions()) {
            mViewModel.requestDownloadUrl(mOrderId!!)
        }
    }

    override fun onPermissionsAllowed(intent: Intent) {
        mViewModel.requestDownloadUrl(mOrderId!!)
    }

    override fun startObserve() {
        mViewModel.mLoadStatus.observe(this, Observer {
            when (it) {
                // DEFAULT is treated like LOADING so the spinner shows before the first result;
                // any other status hides both views.
                SimpleLoadStatus.DEFAULT, SimpleLoadStatus.LOADING -> {
                    pb_loading.visibility = View.VISIBLE
                    error_layout.visibility = View.GONE
                }
                SimpleLoadStatus.ERROR -> {
                    pb_loading.visibility = View.GONE
                    error_layout.visibility = View.VISIBLE
                }
                else -> {
                    pb_loading.visibility = View.GONE
                    error_layout.visibility = View.GONE
                }
            }
        })

        mViewModel.mFilePath.observe(this, Observer {
            view_file_reader.show(it)
            mIsShareVisible = true
            // Re-runs onPrepareOptionsMenu so the share item appears now that mIsShareVisible is
            // true.
            invalidateOptionsMenu()
        })
    }



    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Cleared first because this runs on every invalidation; inflating without clearing would
        // add the share item again each time.
        menu.clear()
        if (mIsShareVisible) {
            menuInflater.inflate(R.menu.share, menu)
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.share) {
            showShareDialog()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun showShareDialog() {
        ShareUtil.socialShare(this, createShareInfoBeanList(), null)
    }

    /**
     * 生成分享列表
     */
    private fun createShareInfoBeanList(): ArrayList<ShareInfoBean> {
        val imageLogo = getPicByUrl(mViewModel.mFilePath.value)
        val shareUrl = mViewModel.mUrl
        // The share item exists only after mFilePath has emitted, which the !! relies on. The
        // content is the name followed by getDocumentType's result, or the name alone when that is
        // null.
        val shareContent = mViewModel.mName + getFileSuffix(mViewModel.mFilePath.value!!)
        val shareto =
            arrayOf("wechat", "qq", "email", "file_download")//分享类型 wechat 微信 qq好友 email邮箱发送 file_download下载报告文件
        val iconTitle = arrayOf("微信", "QQ好友", "发送邮箱", "下载文档")

        val list = ArrayList<ShareInfoBean>()
        // 0..3 is inclusive, giving four beans. Index i pairs shareto[i] with iconTitle[i], so
        // both arrays must keep the same order and four entries.
        for (i in 0..3) {
            val bean = ShareInfoBean()
            bean.shareto = shareto[i]
            bean.iconTitle = iconTitle[i]
            bean.title = "来自示例应用的文档"
            bean.url = shareUrl
            bean.content = shareContent
            bean.picUrl = imageLogo
            bean.filePath = mViewModel.mFilePath.value

            // Only the "wechat" bean gets type "file", and only the "email" bean carries the order
            // id in extraInfo.
            if ("wechat" == bean.shareto) {
                bean.type = "file"
            }

            if ("email" == bean.shareto) {
                bean.extraInfo = mOrderId
            }

            list.add(bean)
        }
        return list
    }

    private fun getFileSuffix(filePath: String): String {
        return getDocumentType(filePath) ?: ""
    }

    /**
     * 根据地址获取显示图片
     */
    private fun getPicByUrl(realReportFile: String?): String {
        var imageLogo = ""
        if (realReportFile == null) {
            return imageLogo
        }
        // Checks run in order on substrings anywhere in the path, so "a.doc.pdf" gets the word
        // icon; a path matching none returns the empty string.
        if (realReportFile.contains(".doc") || realReportFile.contains(".docx")) {
            imageLogo = "https://cdn.docs.example/app/img/pic_word.png"
        } else if (realReportFile.contains(".pdf")) {
            imageLogo = "https://cdn.docs.example/app/img/pic_pdf.png"
        } else if (realReportFile.contains(".txt")) {
            imageLogo = "https://cdn.docs.example/app/img/pic_txt.png"
        }
        return imageLogo
    }

    override fun onDestroy() {
        super.onDestroy()
        view_file_reader.stop()
    }
}
