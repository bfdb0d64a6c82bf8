/*
 * Shows an order's reduce details as a list of label and value rows, and leads on to payment. The
 * bean comes from the launching intent, or the view model loads it by order id. The observer on
 * dataBeanLiveData fills listData, refreshes the adapter and shows the start button and tip. A
 * successful payment returns through onActivityResult and closes this page, while Back asks for
 * confirmation first.
 */
package com.melvira.paper.ui.reduce

import android.app.Activity
import android.content.Intent
import android.view.View

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.melvira.paper.Constant
import com.melvira.paper.R
import com.melvira.paper.common.UmLog
import com.melvira.paper.ext.changeVisible
import com.melvira.paper.model.ReduceBean
import com.melvira.paper.model.ReduceListBean
import com.melvira.paper.ui.base.BaseVMActivity
import com.melvira.paper.ui.base.LoadLayoutManager
import com.melvira.paper.ui.pay.PayActivity
import com.melvira.paper.view.NormalDialog
import com.melvira.paper.view.sugaradapter.SugarAdapter

import kotlinx.android.synthetic.main.activity_reduce.*

import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * 降重页面
 **/
class ReduceActivity : BaseVMActivity<ReduceViewModel>() {

    companion object {
        /**
         * Puts the bean under EXTRA_REDUCE_BEAN, which initData reads back; the caller gets its
         * result under Constant.PAY_CODE.
         */
        fun startPageForResult(context: Activity, reduceBean: ReduceBean) {
            val intent = Intent(context, ReduceActivity::class.java)
            intent.putExtra("EXTRA_REDUCE_BEAN", reduceBean)
            context.startActivityForResult(intent, Constant.PAY_CODE)
        }
    }

    private val mViewModel: ReduceViewModel by viewModel()
    /**
     * Set in initView and used by the observer in startObserve, so initView must have run before
     * any data arrives.
     */
    lateinit var mAdapter: SugarAdapter
    /**
     * Backing list shared with mAdapter; rows are added in place, so the adapter must be notified
     * after each change.
     */
    val listData = arrayListOf<ReduceListBean>()

    override fun getLayoutResId(): Int {
        return R.layout.activity_reduce
    }

    override fun initView() {
        setToolbarTitle(R.string.title_reduce)
        val linearLayoutManager = LinearLayoutManager(this)
        rv_list_order.layoutManager = linearLayoutManager
        mAdapter = SugarAdapter.Builder.with(listData)
            .add(ReduceListHolder::class.java)
            .build()
        rv_list_order.adapter = mAdapter
        tv_tip_title.text = getString(R.string.tip_reduce_title)
        tv_tip_desc.text = getString(R.string.tip_reduce_desc)
        UmLog.onEvent("reduce_page_show")
    }

    override fun initData() {
        //加载布局管理器
        LoadLayoutManager()
            .setRefreshLayout(refresh_layout)
            .setEmptyView(empty_layout)
            .setErrorView(error_layout)
            .setRecyclerView(rv_list_order)
            .setLoadStatusLiveData(this, mViewModel.loadStatusLiveData)
            .build()
        // A bean passed by startPageForResult is used directly; without one, data is loaded by the
        // "orderId" extra, or by an empty id if that extra is also missing.
        val reduceBean = intent.getParcelableExtra<ReduceBean>("EXTRA_REDUCE_BEAN")
        if (reduceBean == null) {
            mViewModel.getData(intent.getStringExtra("orderId") ?: "")
        } else {
            mViewModel.setReduceBean(reduceBean)
        }
    }

    override fun startObserve() {
        mViewModel.dataBeanLiveData.observe(this, Observer { data ->
            listData.add(ReduceListBean("报告", data.paperId))
            listData.add(ReduceListBean("题目", data.title))
            listData.add(ReduceListBean("作者", data.author))
            listData.add(ReduceListBean("字数", data.wordCount))
            // Only the price row sets the flag that ReduceListHolder uses to show its content in
            // the highlight color.
            listData.add(ReduceListBean("价格", data.price, true))
            mAdapter.notifyDataSetChanged()
            // Pull-to-refresh is turned off once data is shown.
            refresh_layout.setEnableRefresh(false)
            tv_start_reduce.changeVisible(true)
            tv_start_reduce.setOnClickListener {
                // With no orderInfo the button does nothing and logs no event.
                if (data.orderInfo != null) {
                    PayActivity.startPageForResult(this, data.orderInfo!!, PayActivity.FROM_REDUCE)
                    UmLog.onEvent("reduce_page_confirm_click")
                }
            }
            layout_reduce_tip.visibility = View.VISIBLE
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful payment closes the page and passes RESULT_OK on to the caller; any
        // other result leaves it open.
        if (resultCode == Activity.RESULT_OK && requestCode == Constant.PAY_CODE) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onBackPressed() {
        // Back does not leave at once: only the quit button calls super.onBackPressed, while the
        // other button's handler is empty and the page stays open.
        NormalDialog.Builder(this)
            .setTitle(R.string.friendly_tip)
            .setMessage(R.string.view_order_in_settings)
            .setNegativeButton(R.string.quit_now) { _, _ ->
                super.onBackPressed()
            }
            .setPositiveButton(R.string.go_on_reduce) { _, _ ->

            }.show()
    }

}
