/*
 * Shows a list of documents for the user to pick from. Tapping a row hands that row's path back to
 * the host activity as a RESULT_OK result and finishes the activity. A refresh first checks
 * storage permissions and then asks the view model to load data, using the bean's path and the
 * content resolver. The view model's LiveData output is copied into mListData, which the adapter
 * was built over. If permissions are missing, they are requested, and onRequestPermissionsResult
 * either resumes the load or shows the empty state.
 */
package com.melvira.paper.ui.filelist

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.core.content.PermissionChecker
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.melvira.paper.R
import com.melvira.paper.common.showToastK
import com.melvira.paper.common.UmLog
import com.melvira.paper.model.FileListBean
import com.melvira.paper.ui.base.BaseVMFragment
import com.melvira.paper.ui.base.LoadLayoutManager
import com.melvira.paper.ui.filelist.bean.Document
import com.melvira.paper.view.sugaradapter.SugarAdapter
import kotlinx.android.synthetic.main.fragment_paper_file_picker.*
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Links the requestPermissions call in checkPermission to the matching branch in
 * onRequestPermissionsResult.
 */
private const val REQUEST_CODE_PERMISSION_STORAGE = 0x2b

class FileFragment : BaseVMFragment<FileListViewModel>() {

    private val mViewModel: FileListViewModel by viewModel()
    private var mFileListAdapter: SugarAdapter? = null
    /**
     * This is the list passed to the adapter builder in initView. It is never reassigned;
     * startObserve refills it in place and then notifies the adapter.
     */
    private val mListData = mutableListOf<Document>()

    companion object {
        // The bean travels as a Serializable argument so it survives fragment recreation;
        // getFileListBean reads it back and yields null when it is absent.
        fun newInstance(fileListBean: FileListBean): FileFragment = FileFragment().apply {
            arguments = Bundle().apply {
                putSerializable("FILE_PATH", fileListBean)
            }
        }
    }

    private fun getFileListBean(): FileListBean? {
        return arguments?.getSerializable("FILE_PATH") as FileListBean?
    }

    override fun initView() {
        mFileListAdapter =
            SugarAdapter.Builder.with(mListData).add(FileListHolder::class.java) {
                it.setDelegate(object : FileListHolder.Delegate {
                    override fun onClick(dataDetail: Document) {
                        val map: MutableMap<String, String> = LinkedHashMap()
                        // The analytics source falls back to "default" when either the bean or its
                        // source is null.
                        map["source"] = getFileListBean()?.source ?: "default"
                        UmLog.onEvent("local_page_select", map)
                        val intent = Intent()
                        // The result uses the same "FILE_PATH" key as the argument bundle, but
                        // here it carries a plain path string instead of the bean.
                        intent.putExtra("FILE_PATH", dataDetail.path)
                        activity?.setResult(Activity.RESULT_OK, intent)
                        activity?.finish()
                    }
                })
            }.build()
        rv_list_file.layoutManager = LinearLayoutManager(activity)
        rv_list_file.adapter = mFileListAdapter

    }

    override fun initData() {
        LoadLayoutManager()
            .setEmptyView(empty_layout)
            .setRecyclerView(rv_list_file)
            .setRefreshLayout(refresh_layout)
            .setLoadStatusLiveData(this, mViewModel.loadStatusLiveData)
            .setOnRefreshListener(object : LoadLayoutManager.OnRefreshListener {
                override fun onRefresh() {
                    // Loading happens only when the fragment has an activity and checkPermission
                    // returns true. Otherwise checkPermission has already started a request, and
                    // the load continues in onRequestPermissionsResult.
                    activity?.takeIf { checkPermission(it) }?.let {
                        mViewModel.getData(
                            getFileListBean()?.path,
                            context?.contentResolver
                        )
                    }
                }
            })
            .build()

    }

    /**
     * Returns true below API 23 or when both read and write access are granted. Otherwise it
     * requests both permissions together and returns false.
     */
    fun checkPermission(activity: Activity): Boolean {
        //版本判断
        if (Build.VERSION.SDK_INT >= 23) {
            val permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
            //检测是否有读写权限
            if (PermissionChecker.checkSelfPermission(activity,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || PermissionChecker.checkSelfPermission(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
            ) {// 没有权限，申请存储权限
                // The outer check guarantees at least one permission is missing, so this loop
                // always reaches a request. For example, if read is granted and write is denied,
                // i=0 passes and i=1 requests both and returns false.
                for (i in permissions.indices) {
                    if (activity.checkSelfPermission(permissions[i])
                        != PackageManager.PERMISSION_GRANTED
                    ) {
                        requestPermissions(permissions,
                            REQUEST_CODE_PERMISSION_STORAGE)
                        return false
                    }
                }
            }
        }
        return true
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_paper_file_picker
    }

    override fun startObserve() {
        // Each emission replaces the whole list, so an empty list from the view model clears every
        // row.
        mViewModel.dataBeanLiveData.observe(this, Observer<List<Document>> {
            mListData.clear()
            mListData.addAll(it)
            mFileListAdapter?.notifyDataSetChanged()
        })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            REQUEST_CODE_PERMISSION_STORAGE -> {
                // A single denied result is enough to stop loading and show the empty state; so is
                // an empty grantResults array, which happens when the request is cancelled.
                if (grantResults.isEmpty()) return mViewModel.showNoDataUI()
                for (result in grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        showToastK("需要开启权限才能使用")
                        mViewModel.showNoDataUI()
                        return
                    }
                }
                // Every result was granted, so this retries the load that onRefresh skipped.
                mViewModel.getData(
                    getFileListBean()?.path,
                    context?.contentResolver
                )
            }
        }
    }
}
