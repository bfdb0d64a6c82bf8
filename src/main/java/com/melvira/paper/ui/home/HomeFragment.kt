/*
 * Home screen with a gallery-style banner list and a main list whose rows use one holder per item
 * type, plus pull-to-refresh and load-more wired to the view model. initView builds both adapters
 * over the view model's own lists, initData hands the refresh layout, empty and error views and
 * the list to a LoadLayoutManager, and startObserve redraws both lists on every uiState change.
 * Because the adapters hold the view model's lists themselves, the view model fills those lists
 * and a uiState emission only triggers a full notifyDataSetChanged.
 */
package com.melvira.paper.ui.home

import android.annotation.SuppressLint
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melvira.paper.R
import com.melvira.paper.model.MainListBean
import com.melvira.paper.ui.base.BaseVMFragment
import com.melvira.paper.ui.base.FootNoDataHolder
import com.melvira.paper.ui.base.LoadLayoutManager
import com.melvira.paper.ui.home.holder.MainAdHolder
import com.melvira.paper.ui.home.holder.MainBannerHolder
import com.melvira.paper.ui.home.holder.MainCheckHolder
import com.melvira.paper.ui.home.holder.MainEmptyHolder
import com.melvira.paper.ui.home.holder.MainOperationHolder
import com.melvira.paper.ui.home.holder.MainOrderHolder
import com.melvira.paper.ui.home.holder.MainTitleHolder
import com.melvira.paper.view.sugaradapter.SugarAdapter
import com.melvira.paper.view.sugaradapter.SugarHolder
import com.melvira.paper.views.GalleryLayoutManager
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.koin.androidx.viewmodel.ext.android.viewModel

/**首页：banner 与首页列表
 */
class HomeFragment : BaseVMFragment<HomeViewModel>() {

    private val mViewModel: HomeViewModel by viewModel()
    private var mBannerAdapter: SugarAdapter? = null
    private var mAdapter: SugarAdapter? = null

    override fun getLayoutResId(): Int = R.layout.fragment_home

    override fun initView() {
        val banner = requireView().findViewById<RecyclerView>(R.id.rv_banner)
        GalleryLayoutManager(0).attachToRecyclerView(banner, 0)
        // Banner items are shown by MainBannerHolder, matched through that holder's SugarHolder
        // type argument; an item of any other class throws when its view type is asked.
        mBannerAdapter = SugarAdapter.Builder.with(mViewModel.topListBean).add(MainBannerHolder::class.java).build()
        banner.adapter = mBannerAdapter

        // MainListBean items go through holderOf, while any item of FootNoDataHolder's data class
        // is shown by that holder, so footer rows can sit in the same list.
        val list = requireView().findViewById<RecyclerView>(R.id.rv_list)
        list.layoutManager = LinearLayoutManager(activity)
        // One row class for every item type: the holder is chosen by type.
        mAdapter = SugarAdapter.Builder.with(mViewModel.listBean)
            .addDispatcher(MainListBean::class.java) { holderOf(it) }
            .add(FootNoDataHolder::class.java).build()
        list.adapter = mAdapter
    }

    /**
     * Maps the item's type string to a row holder; an unknown type falls back to MainEmptyHolder
     * instead of throwing, e.g. "main_video" renders as an empty row.
     */
    private fun holderOf(bean: MainListBean): Class<out SugarHolder<MainListBean>> = when (bean.type) {
        "main_ad" -> MainAdHolder::class.java
        "main_declare" -> MainOperationHolder::class.java
        "main_check" -> MainCheckHolder::class.java
        "main_order" -> MainOrderHolder::class.java
        "main_title" -> MainTitleHolder::class.java
        else -> MainEmptyHolder::class.java
    }

    override fun initData() {
        // LoadLayoutManager ties the refresh layout, the empty and error views and the list to
        // loadStatusLiveData, observed for the view's lifecycle; pull-to-refresh calls getMainInfo
        // and load-more calls getMainInfoMore.
        LoadLayoutManager().apply {
            setRefreshLayout(requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout))
            setEmptyView(requireView().findViewById<LinearLayout>(R.id.empty_layout))
            setErrorView(requireView().findViewById<LinearLayout>(R.id.error_layout))
            setRecyclerView(requireView().findViewById<RecyclerView>(R.id.rv_list)).setLoadStatusLiveData(
                viewLifecycleOwner,
                mViewModel.loadStatusLiveData
            ).setOnRefreshListener(object : LoadLayoutManager.OnRefreshListener {
                override fun onRefresh() {
                    mViewModel.getMainInfo()
                }
            }).setOnLoadListener(object : LoadLayoutManager.OnLoadMoreListener {
                override fun onLoadMore() {
                    mViewModel.getMainInfoMore()
                }
            }).build()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun startObserve() {
        // The adapters read the view model's lists directly, so each emission only needs to redraw
        // them; the state's own content is used only for isLastPage.
        mViewModel.uiState.observe(viewLifecycleOwner, Observer {
            mBannerAdapter?.notifyDataSetChanged()
            mAdapter?.notifyDataSetChanged()
            // Load-more stays enabled unless isLastPage is exactly true, so a null isLastPage
            // still allows loading more.
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(it.isLastPage != true)
        })
    }
}
