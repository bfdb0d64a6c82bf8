/*
 * Shows a tabbed file browser with one page per storage folder. initData builds the folder entries
 * in listData, then setData builds the pager from them. The storage root is always the first tab,
 * and each other folder is added only if it exists as a directory. The screen is opened for a
 * result with REQUEST_FILE_CODE.
 */
package com.melvira.paper.ui.filelist

import android.app.Activity
import android.content.Intent
import android.os.Environment

import com.google.android.material.tabs.TabLayout
import com.melvira.paper.Constant
import com.melvira.paper.R
import com.melvira.paper.common.UmLog
import com.melvira.paper.model.FileListBean
import com.melvira.paper.ui.base.BaseActivity
import com.melvira.paper.view.TabLayoutHelper

import droidninja.filepicker.adapters.SectionsPagerAdapter

import kotlinx.android.synthetic.main.activity_paper_file_list.*

import java.io.File

class PaperFileListActivity : BaseActivity()  {

    private val listData = java.util.ArrayList<FileListBean>()

    override fun getLayoutResId(): Int = R.layout.activity_paper_file_list

    override fun initView() {
        setToolbarTitle(R.string.title_file_list)
        UmLog.onEvent("local_page_show")
        tabs.tabGravity = TabLayout.GRAVITY_FILL
        tabs.tabMode = TabLayout.MODE_SCROLLABLE
    }

    private fun setUpViewPager() {
        val adapter = SectionsPagerAdapter(supportFragmentManager)
        // Tabs appear in the order entries were added to listData, so the storage root is always
        // the first tab.
        listData.forEach { bean ->
            adapter.addFragment(FileFragment.newInstance(bean), bean.title)
        }
        // The limit equals the page count, so with five tabs it is five and every page's fragment
        // is kept rather than destroyed when off screen.
        viewPager.offscreenPageLimit = listData.size
        viewPager.adapter = adapter
        tabs.setupWithViewPager(viewPager)
        val tabLayoutHelper = TabLayoutHelper(tabs, viewPager)
        tabLayoutHelper.setAutoAdjustTabModeEnabled(true)
    }

    private fun setData() {
        setUpViewPager()
    }

    companion object {
        fun startActivity(context: Activity) {
            val intent = Intent(context, PaperFileListActivity::class.java)
            // The result comes back to the caller's onActivityResult under REQUEST_FILE_CODE.
            context.startActivityForResult(intent, Constant.REQUEST_FILE_CODE)
        }
    }

    override fun initData() {
        val sdPath = Environment.getExternalStorageDirectory().absolutePath
        // The root entry skips the directory check used for the other folders, so listData is
        // never empty.
        listData.add(FileListBean("所有", R.drawable.file_list_icon_phone, sdPath, "phone"))
        getFileData("微信", R.drawable.file_list_icon_wx, "$sdPath/Tencent/MicroMsg/Download", "weixin")?.let {
            listData.add(it)
        }
        getFileData("QQ", R.drawable.file_list_icon_qq, "$sdPath/Tencent/QQfile_recv", "qq")?.let {
            listData.add(it)
        }
        getFileData("我的文档", R.drawable.file_list_icon_doc, "$sdPath/Documents", "m")?.let {
            listData.add(it)
        }

        getFileData("下载", R.drawable.file_list_icon_download, "$sdPath/Download", "download")?.let {
            listData.add(it)
        }
        // The adapter is built once from listData here, so entries added after this call would not
        // show as tabs.
        setData()
    }

    // Returns a tab entry only when the folder exists on the device
    private fun getFileData(title: String, iconRes: Int, filePath: String, name: String): FileListBean? {
        val file = File(filePath)
        // isDirectory is false both for a missing path and for a regular file, so either case
        // drops the tab.
        return if (file.isDirectory) {
            FileListBean(title, iconRes, filePath, name)
        } else null
    }

}
