/*
 * Shows a paged list of order-history entries for one order status, which newInstance stores in
 * the fragment arguments. initView reads that status, sets up the list and builds an adapter over
 * mViewModel.listData. initData connects pull-to-refresh and load-more to view model fetches.
 * startObserve redraws the rows when uiState reports a list success. A pay tap inside a row
 * reaches goToPay through the holder's delegate and opens PayActivity, and a successful result
 * reloads the list for the same status.
 */
package com.melvira.paper.ui.orderhistory

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melvira.paper.Constant
import com.melvira.paper.R
import com.melvira.paper.common.getDimensionPixelSize
import com.melvira.paper.model.OrderHistoryBean
import com.melvira.paper.ui.base.BaseVMFragment
import com.melvira.paper.ui.base.FootNoDataHolder
import com.melvira.paper.ui.base.LoadLayoutManager
import com.melvira.paper.ui.pay.PayActivity
import com.melvira.paper.view.sugaradapter.SugarAdapter
import com.melvira.paper.view.sugaradapter.SugarHolder
import kotlinx.android.synthetic.main.fragment_order_pay_list.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class OrderHistoryFragment : BaseVMFragment<OrderHistoryViewModel>() {

    private val mViewModel: OrderHistoryViewModel by viewModel()
    /**
     * The default 1 is replaced in initView. If the argument key were missing, getInt would give 0
     * and not 1.
     */
    private var mStatus: Int = 1
    private var mAdapter: SugarAdapter? = null

    companion object {
        fun newInstance(status: Int): OrderHistoryFragment {
            return OrderHistoryFragment().apply {
                arguments = Bundle().apply {
                    putInt("INTENT_STATUS", status)
                }
            }
        }
    }

    override fun initView() {
        // This throws if the fragment was created without arguments, so instances should come from
        // newInstance.
        mStatus = arguments!!.getInt("INTENT_STATUS")
        val layoutManager = LinearLayoutManager(activity)
        rv_list_order.layoutManager = layoutManager
        // Only the status-0 list gets the decoration, which adds an 8dp gap under each row.
        if (mStatus == 0) {
            rv_list_order.addItemDecoration(VerticalDecoration())
        }
        // The rows reflect changes to listData only when notifyDataSetChanged runs in
        // startObserve. FootNoDataHolder is registered as a second row type next to the order
        // rows.
        mAdapter = SugarAdapter.Builder
                .with(mViewModel.listData)
                .add(OrderHistoryHolder::class.java, object : SugarHolder.OnCreatedCallback<OrderHistoryHolder> {
                    // Each holder gets its delegate once, when it is created, so any row's pay
                    // button routes to goToPay.
                    override fun onCreated(holder: OrderHistoryHolder) {
                        holder.setDelegate(object : OrderHistoryHolder.Delegate {
                            override fun onPay(dataDetail: OrderHistoryBean) {
                                goToPay(dataDetail)
                            }
                        })
                    }
                })
                .add(FootNoDataHolder::class.java)
                .build()
        rv_list_order.adapter = mAdapter
    }

    private fun goToPay(dataDetail: OrderHistoryBean) {
        // checkOrder takes priority. reduceOrder is used only when checkOrder is null, and only if
        // its orderInfo is non-null; otherwise the tap does nothing.
        if (dataDetail.checkOrder != null) {
            // The pay page is started from this fragment with request code 1000, so its result
            // comes back to this fragment's onActivityResult.
            PayActivity.startPageForResult(this, dataDetail.checkOrder, PayActivity.FROM_CHECK)
        } else if (dataDetail.reduceOrder != null) {
            dataDetail.reduceOrder.orderInfo?.let {
                PayActivity.startPageForResult(this, it, PayActivity.FROM_REDUCE)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful pay result reloads the list with the current status. A cancelled or
        // failed payment leaves the list as it is.
        if (requestCode == Constant.PAY_CODE && resultCode == Activity.RESULT_OK) {
            mViewModel.getOrderHistory(mStatus)
        }
    }

    override fun initData() {
        // The refresh layout, the empty and error views and the list are all driven by
        // loadStatusLiveData.
        LoadLayoutManager()
                .setRefreshLayout(refresh_layout)
                .setEmptyView(empty_layout)
                .setErrorView(error_layout)
                .setRecyclerView(rv_list_order)
                .setLoadStatusLiveData(this, mViewModel.loadStatusLiveData)
                .setOnRefreshListener(object : LoadLayoutManager.OnRefreshListener {
                    override fun onRefresh() {
                        // A refresh fetches again with mStatus, the same call that runs after a
                        // successful payment.
                        mViewModel.getOrderHistory(mStatus)
                    }
                })
                .setOnLoadListener(object : LoadLayoutManager.OnLoadMoreListener {
                    override fun onLoadMore() {
                        // Load-more takes no status argument, unlike the refresh call.
                        mViewModel.getOrderHistoryMore()
                    }
                })
                .build()
    }

    override fun startObserve() {
        // When isListSuccess is not true the adapter is not refreshed.
        mViewModel.uiState.observe(this, Observer {
            if (it.isListSuccess == true) {
                mAdapter?.notifyDataSetChanged()
            }
            // Load-more stays enabled until the last page has arrived.
            refresh_layout.setEnableLoadMore(it.isLastPage != true)
        })
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_order_pay_list
    }

    private inner class VerticalDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)

            // Only the bottom offset is set, so the spacing appears below every row, including the
            // last.
            outRect.set(0, 0, 0, getDimensionPixelSize(R.dimen.dp_8))
        }

    }

}
