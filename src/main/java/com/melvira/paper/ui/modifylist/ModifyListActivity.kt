/*
 * Shows a paged RecyclerView list of modify items and lets the user request a report by email for
 * an item. initView builds the adapter over the view model's listData and wires each
 * ModifyListHolder button to a new ReportDialog. initData gives the refresh, empty, error and
 * load-more handling to LoadLayoutManager, driven by loadStatusLiveData. startObserve handles two
 * state streams: list state redraws rows and toggles load-more, while dialog state drives the
 * loading dialog, toasts and closing the report dialog.
 */
package com.melvira.paper.ui.modifylist

import android.text.TextUtils
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.melvira.paper.R
import com.melvira.paper.ext.toast
import com.melvira.paper.model.ModifyBean
import com.melvira.paper.ui.base.BaseVMActivity
import com.melvira.paper.ui.base.FootNoDataHolder
import com.melvira.paper.ui.base.LoadLayoutManager
import com.melvira.paper.view.LoadingDialog
import com.melvira.paper.view.ReportDialog
import com.melvira.paper.view.sugaradapter.SugarAdapter
import com.melvira.paper.view.sugaradapter.SugarHolder
import kotlinx.android.synthetic.main.activity_check_list.*
import org.koin.androidx.viewmodel.ext.android.getViewModel

class ModifyListActivity : BaseVMActivity<ModifyListViewModel>() {
    private val mViewModel by lazy {
        getViewModel<ModifyListViewModel>()
    }

    private var mLoadingDialog: LoadingDialog? = null
    private var mAdapter: SugarAdapter? = null

    override fun getLayoutResId() = R.layout.activity_check_list

    override fun initView() {
        setToolbarTitle(R.string.title_modify_list)
        val linearLayoutManager = LinearLayoutManager(this)
        rv_list_order.layoutManager = linearLayoutManager
        // The adapter reads mViewModel.listData directly, so new rows appear only when the view
        // model changes that same list and the uiState observer calls notifyDataSetChanged.
        mAdapter = SugarAdapter.Builder.with(mViewModel.listData)
            .add(ModifyListHolder::class.java, object : SugarHolder.OnCreatedCallback<ModifyListHolder> {
                override fun onCreated(it: ModifyListHolder) {
                    it.setDelegate(object: ModifyListHolder.Delegate {
                        override fun onBtnClick(bean: ModifyBean?) {
                            // Each click builds a fresh dialog and overwrites mReportDialog, so a
                            // later success dismisses only the newest one.
                            mReportDialog = ReportDialog(this@ModifyListActivity, object : ReportDialog.Delegate {
                                override fun onBtnClick(email: String) {
                                    // A null bean or null orderId is sent as an empty order id.
                                    mViewModel.getReport(email, bean?.orderId?:"")
                                }

                            })
                            mReportDialog?.show()
                        }

                    })
                }
            }).add(FootNoDataHolder::class.java)
            .build()
        rv_list_order.adapter = mAdapter

        mLoadingDialog = LoadingDialog(this)
    }


    override fun initData() {
        LoadLayoutManager()
            .setRefreshLayout(refresh_layout)
            .setEmptyView(empty_layout)
            .setErrorView(error_layout)
            .setRecyclerView(rv_list_order)
            .setLoadStatusLiveData(this, mViewModel.loadStatusLiveData)
            .setOnRefreshListener(object :LoadLayoutManager.OnRefreshListener {
                override fun onRefresh() {
                    mViewModel.getModifyList()
                }

            } )
            .setOnLoadListener(object : LoadLayoutManager.OnLoadMoreListener{
                override fun onLoadMore() {
                    mViewModel.getModifyListMore()
                }

            })
            .build()
    }

    override fun startObserve() {

        mViewModel.uiState.observe(this, Observer { state ->
            if (state.isListSuccess == true) {
                // Only a true isListSuccess redraws; null or false leaves the rows unchanged.
                mAdapter?.notifyDataSetChanged()
            }
            // Load-more stays on until the last page has arrived.
            refresh_layout.setEnableLoadMore(state.isLastPage != true)
        })
        
        mViewModel.uiDialogState.observe(this, Observer { state ->

            if (state.isShowLoading == true) {
                mLoadingDialog?.show(getString(R.string.loading_txt_send))
            } else {
                // Any state whose isShowLoading is not true, null included, hides the loading
                // dialog.
                mLoadingDialog?.dismiss()
            }

            // TextUtils.isEmpty treats null as empty, so a null or blank message shows no toast.
            if (!TextUtils.isEmpty(state.toastMsg)) {
                toast(state.toastMsg?:"")
            }
            if(state.isSuccess == true) {
                mReportDialog?.dismiss()
            }
        })

    }


    /**
     * Shared by the row click callback, which sets it, and the dialog-state observer, which
     * dismisses it.
     */
    var mReportDialog: ReportDialog? = null
}
