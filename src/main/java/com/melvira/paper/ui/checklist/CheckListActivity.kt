/*
 * Shows a paged list of check records. initView puts a SugarAdapter on the view model's listData,
 * using CheckListHolder for CheckBean rows and FootNoDataHolder as a second view type. initData
 * gives the refresh layout, the empty and error views, and the view model's loadStatusLiveData to
 * LoadLayoutManager. That manager's refresh and load-more callbacks call the view model.
 * startObserve redraws rows only when uiState reports a successful list load.
 */
package com.melvira.paper.ui.checklist

import android.annotation.SuppressLint
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melvira.paper.R
import com.melvira.paper.ui.base.BaseVMActivity
import com.melvira.paper.ui.base.FootNoDataHolder
import com.melvira.paper.ui.base.LoadLayoutManager
import com.melvira.paper.view.sugaradapter.SugarAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.koin.androidx.viewmodel.ext.android.viewModel

/**文章检测列表
 */
class CheckListActivity : BaseVMActivity<CheckListViewModel>() {

    /**
     * Koin's viewModel() is a lazy delegate, so the view model is resolved on first use.
     */
    private val mViewModel: CheckListViewModel by viewModel()
    /**
     * Stays null until initView builds it; startObserve calls it through a safe call, so an update
     * arriving earlier is ignored.
     */
    private var mAdapter: SugarAdapter? = null

    override fun getLayoutResId(): Int = R.layout.activity_check_list

    override fun initView() {
        setToolbarTitle(R.string.title_check_list)
        val linearLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_list_order).layoutManager = linearLayoutManager
        // Each holder class added here becomes one view type the adapter can create.
        mAdapter =
            SugarAdapter.Builder.with(mViewModel.listData).add(CheckListHolder::class.java)
                .add(FootNoDataHolder::class.java).build()
        findViewById<RecyclerView>(R.id.rv_list_order).adapter = mAdapter
    }

    override fun initData() {
        // Inside apply, this is the manager, so the activity must be named as
        // this@CheckListActivity where it is passed as lifecycle owner.
        LoadLayoutManager().apply {
            setRefreshLayout(findViewById<SmartRefreshLayout>(R.id.refresh_layout))
            setEmptyView(findViewById<LinearLayout>(R.id.empty_layout))
            setErrorView(findViewById<LinearLayout>(R.id.error_layout))
            // Refresh reloads from the first page through getCheckList, while scrolling to the
            // end asks for the next page through getCheckListMore.
            setRecyclerView(findViewById<RecyclerView>(R.id.rv_list_order)).setLoadStatusLiveData(
                this@CheckListActivity,
                mViewModel.loadStatusLiveData
            ).setOnRefreshListener(object : LoadLayoutManager.OnRefreshListener {
                override fun onRefresh() {
                    mViewModel.getCheckList()
                }
            }).setOnLoadListener(object : LoadLayoutManager.OnLoadMoreListener {
                override fun onLoadMore() {
                    mViewModel.getCheckListMore()
                }
            }).build()
        }
    }

    /**
     * The lint warning is suppressed because a successful load redraws the whole list instead of
     * notifying changed item ranges.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun startObserve() {
        mViewModel.uiState.observe(this, object : Observer<CheckListViewModel.UiModel> {
            override fun onChanged(value: CheckListViewModel.UiModel) {
                // isListSuccess is nullable, so == true treats null like false and leaves the rows
                // as they were.
                if (value.isListSuccess == true) {
                    mAdapter?.notifyDataSetChanged()
                }
                // Load-more stays enabled until the last page has arrived.
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(
                    value.isLastPage != true
                )
            }
        })
    }
}
