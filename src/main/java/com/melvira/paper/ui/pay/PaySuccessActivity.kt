/*
 * Shows the payment-finished screen and asks the view model for the order's result, using the
 * order passed in the intent. It sets its texts from the payment source and shows a tip for free
 * payments. It logs analytics events through UmLog and shows a loading dialog and toast messages
 * from the view model's uiState.
 */
package com.melvira.paper.ui.pay

import android.app.Activity
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Observer
import com.melvira.paper.R
import com.melvira.paper.common.UmLog
import com.melvira.paper.ext.changeVisible
import com.melvira.paper.ext.toast
import com.melvira.paper.model.OrderBean
import com.melvira.paper.ui.base.BaseVMActivity
import com.melvira.paper.view.LoadingDialog
import kotlinx.android.synthetic.main.activity_pay_success.*
import org.koin.androidx.viewmodel.ext.android.getViewModel

class PaySuccessActivity : BaseVMActivity<PayViewModel>() {

    /**
     * Resolved through Koin on first access, so the same instance serves initData and
     * startObserve.
     */
    private val mViewModel: PayViewModel by lazy {
        getViewModel()
    }

    /**
     * Null until the first loading state; kept so the dismiss call can reach the dialog.
     */
    private var mLoadingDialog: LoadingDialog? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_pay_success
    }

    override fun initView() {
        setToolbarTitle(R.string.title_pay_success)
        // A missing extra falls back to FROM_CHECK, so the check texts show; any other unknown
        // value leaves the layout's texts unchanged.
        val from = intent.getIntExtra("INTENT_PAY_FROM", PayActivity.FROM_CHECK)
        when (from) {
            PayActivity.FROM_CHECK -> {
                tv_progress.text = getString(R.string.find_check_progress)
                tv_quick_desc.text = getString(R.string.pay_success_check_tip)
            }
            PayActivity.FROM_REDUCE -> {
                tv_progress.text = getString(R.string.find_reduce_progress)
                tv_quick_desc.text = getString(R.string.pay_success_reduce_tip)
            }
            else -> {
            }
        }
        tv_pay_finish.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Tells the caller the flow finished with RESULT_OK before closing.
                setResult(Activity.RESULT_OK)
                finish()
            }

        })
    }


    override fun initData() {
        val bean = intent.getParcelableExtra<OrderBean>("INTENT_PAY_KEY")
        // Without a parcelled order, both channel and order id are sent as empty strings.
        mViewModel.getOrderResult(
            bean?.channel ?: "",
            bean?.payOrderid ?: ""
        )
        val isFree = intent.getBooleanExtra("INTENT_PAY_FREE_KEY", false)
        tv_free_tip.changeVisible(isFree)
        eventShow(isFree)
        eventFrom(isFree)
    }

    private fun eventShow(isFree: Boolean) {
        val map: MutableMap<String, String> = mutableMapOf()
        if (isFree) {
            map["from"] = "free"
        } else {
            map["from"] = "self"
        }
        UmLog.onEvent("pay_finish_show", map)
    }

    private fun eventFrom(isFree: Boolean) {
        // Free payments record only pay_finish_show, never pay_success.
        if (isFree) return
        // Unlike initView, unrecognised sources are logged here as "unknown" instead of being
        // ignored.
        val from = intent.getIntExtra("INTENT_PAY_FROM", PayActivity.FROM_CHECK)
        val map: MutableMap<String, String> = mutableMapOf()
        when (from) {
            PayActivity.FROM_CHECK -> {
                map["from"] = "check"
            }
            PayActivity.FROM_REDUCE -> {
                map["from"] = "reduce"
            }
            else -> {
                map["from"] = "unknown"
            }
        }
        UmLog.onEvent("pay_success", map)
    }

    override fun startObserve() {
        // On every state, showLoading alone decides whether the dialog is shown or dismissed, and
        // a non-empty showMsg adds a toast.
        mViewModel.uiState.observe(this, Observer {
            if (it.showLoading) {
                showLoadingDialog()
            } else {
                dismissLoadingDialog()
            }
            if (!TextUtils.isEmpty(it.showMsg)) {
                // The null case is already excluded by isEmpty, so the fallback only satisfies the
                // nullable type.
                toast(it.showMsg ?: "")
            }
        })
    }

    private fun showLoadingDialog() {
        mLoadingDialog = LoadingDialog(this).also { dialog ->
            dialog.show(R.string.loading)
        }
    }

    private fun dismissLoadingDialog() {
        // Does nothing if no dialog was ever shown.
        mLoadingDialog?.dismiss()
    }
}
