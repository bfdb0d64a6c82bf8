/*
 * Shows the price of a submitted order, lets the user pick WeChat or Alipay, asks the view model
 * for payment parameters and hands them to the chosen payment SDK. initData reads the launch
 * extras and registers PayBroadcastReceiver, and the pay button calls getOrderId. The payLiveData
 * observer then sends a WeChat PayReq or runs Alipay's PayTask off the main thread and posts its
 * result to mHandler. Success on either path (Alipay status "9000" or a broadcast PAY_CODE of 0)
 * opens PaySuccessActivity with request code Constant.PAY_CODE. When that returns,
 * onActivityResult reports RESULT_OK and closes this page.
 */
package com.melvira.paper.ui.pay

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Paint
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.launcher.ARouter
import com.alipay.sdk.app.PayTask
import com.melvira.paper.Constant
import com.melvira.paper.R
import com.melvira.paper.common.UmLog
import com.melvira.paper.ext.toast
import com.melvira.paper.model.OrderBean
import com.melvira.paper.model.SubmitPaperBean
import com.melvira.paper.service.tencent.ITencentService
import com.melvira.paper.ui.base.BaseVMActivity
import com.melvira.paper.view.LoadingDialog
import com.melvira.paper.view.NormalDialog
import com.tencent.mm.opensdk.modelpay.PayReq
import org.koin.androidx.viewmodel.ext.android.viewModel

class PayActivity : BaseVMActivity<PayViewModel>() {
    /**
     * Read from the "INTENT_PAY_KEY" extra in initData, so it stays null before that runs.
     */
    private var bean: SubmitPaperBean? = null
    /**
     * Chooses which price texts are shown and the "from" analytics tag. It falls back to
     * FROM_CHECK when the extra is missing.
     */
    private var from = 1
    /**
     * Set by the payLiveData observer and read by mHandler when building the success page intent.
     * It is null until an order arrives.
     */
    var mOrderBean: OrderBean? = null
    /**
     * Created and registered in initData, and unregistered in onDestroy.
     */
    var mPayBroadcastReceiver: PayBroadcastReceiver? = null
    companion object {
        val PAY_ACTION = "PAY_ACTION"
        val PAY_CODE = "PAY_CODE"
        const val FROM_CHECK = 1
        const val FROM_REDUCE = 2
        /**
         * Request code Constant.PAY_CODE lets the caller receive the RESULT_OK that
         * onActivityResult sets.
         */
        fun startPageForResult(
            context: Activity,
            bean: SubmitPaperBean,
            from: Int
        ) {
            val intent = Intent(context, PayActivity::class.java)
            intent.putExtra("INTENT_PAY_KEY", bean)
            intent.putExtra("INTENT_PAY_FROM", from)
            context.startActivityForResult(intent, Constant.PAY_CODE)
        }

        /**
         * Same as above, started from the fragment so the result reaches its onActivityResult.
         */
        fun startPageForResult(fragment: Fragment, bean: SubmitPaperBean, from: Int) {
            val intent = Intent(fragment.activity, PayActivity::class.java)
            intent.putExtra("INTENT_PAY_KEY", bean)
            intent.putExtra("INTENT_PAY_FROM", from)
            fragment.startActivityForResult(intent, Constant.PAY_CODE)
        }
    }

    private val mViewModel: PayViewModel by viewModel()

    override fun initView() {
        setToolbarTitle(R.string.title_activity_pay)
        // The two rows act as a radio pair: WeChat starts selected and each click selects one row
        // and clears the other. tv_pay only checks the WeChat row.
        findViewById<RelativeLayout>(R.id.rl_weixin_pay).isSelected = true
        findViewById<RelativeLayout>(R.id.rl_weixin_pay).setOnClickListener {
            findViewById<RelativeLayout>(R.id.rl_zhifubao_pay).isSelected = false
            findViewById<RelativeLayout>(R.id.rl_weixin_pay).isSelected = true
        }
        // dispatchSetSelected clears the selected state of the Alipay row's children, not of the
        // row itself.
        findViewById<RelativeLayout>(R.id.rl_zhifubao_pay).dispatchSetSelected(false)
        findViewById<RelativeLayout>(R.id.rl_zhifubao_pay).setOnClickListener {
            findViewById<RelativeLayout>(R.id.rl_zhifubao_pay).isSelected = true
            findViewById<RelativeLayout>(R.id.rl_weixin_pay).isSelected = false
        }

        findViewById<TextView>(R.id.tv_pay).setOnClickListener {
            val map = mutableMapOf<String, String>()
            // "1" means WeChat and "2" means Alipay, the same codes the payLiveData observer
            // checks on bean.channel. The map carries the readable name for analytics.
            var channel = ""
            if (findViewById<RelativeLayout>(R.id.rl_weixin_pay).isSelected) {
                channel = "1"
                map["channel"] = "wechat"
            } else {
                channel = "2"
                map["channel"] = "alipay"
            }
            // An empty order id is sent when no bean was passed.
            mViewModel.getOrderId(channel, bean?.orderId ?: "")
            UmLog.onEvent("pay_confirm_click",map)
        }
    }

    override fun onDestroy() {
        unregisterReceiver(mPayBroadcastReceiver)
        super.onDestroy()
    }

    override fun getLayoutResId() = R.layout.activity_pay

    override fun initData() {
        from = intent.getIntExtra("INTENT_PAY_FROM", FROM_CHECK)
        bean = intent.getParcelableExtra("INTENT_PAY_KEY")
        findViewById<TextView>(R.id.tv_order_title).text = bean?.orderDesc
        val map = mutableMapOf<String, String>()
        // FROM_CHECK shows the original price per unit. For example, costAmount 30 and unit U give
        // "原价：30/U". FROM_REDUCE shows only "￥30". Any other value leaves both texts as laid out
        // and is tagged "unknown".
        when (from) {
            FROM_CHECK -> {
                findViewById<TextView>(R.id.tv_cost_amount).text =
                    "原价：${bean?.costAmount}/${bean?.unit}"
                findViewById<TextView>(R.id.tv_cost_real_amount).text = "￥${bean?.payAmount}"
                map["from"] = "check"
            }
            FROM_REDUCE -> {
                findViewById<TextView>(R.id.tv_cost_amount).text = "￥${bean?.costAmount}"
                findViewById<TextView>(R.id.tv_cost_real_amount).text = "￥${bean?.payAmount}"
                map["from"] = "reduce"
            }
            else -> {
                map["from"] = "unknown"
            }
        }
        UmLog.onEvent("pay_page_show",map)

        // Assigning the flags replaces any existing paint flags with strike-through plus
        // anti-aliasing, so the original price appears crossed out.
        findViewById<TextView>(R.id.tv_cost_amount).paint.flags =
            Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        findViewById<TextView>(R.id.tv_pay).text =
            String.format(resources.getString(R.string.pay), bean?.payAmount)

        // The receiver gets from now. Its mOrderBean is filled later by the payLiveData observer.
        mPayBroadcastReceiver = PayBroadcastReceiver(this).apply {
            mFrom = from
        }
        val intentFilter = IntentFilter()
        intentFilter.addAction(PAY_ACTION)

        // RECEIVER_NOT_EXPORTED keeps the receiver from being reachable by other apps' broadcasts.
        registerReceiver(
            mPayBroadcastReceiver,
            intentFilter,
            Context.RECEIVER_NOT_EXPORTED
        )
    }


    /**
     * super is not called, so back only shows the dialog. The positive button just dismisses it
     * and stays on the page. The negative button finishes the activity, and each choice is logged
     * as "ok" or "cancel".
     */
    override fun onBackPressed() {
        val map = mutableMapOf<String, String>()
        when (from) {
            FROM_CHECK -> {
                map["from"] = "check"
            }
            FROM_REDUCE -> {
                map["from"] = "reduce"
            }
            else -> {
                map["from"] = "unknown"
            }
        }
        NormalDialog.Builder(this)
            .setTitle(R.string.pay_quite_dialog_title)
            .setMessage(R.string.pay_quite_dialog_message)
            .setPositiveButton(R.string.pay_quite_dialog_ok) { dialog, which ->
                dialog.dismiss()
                map["type"] = "ok"
                UmLog.onEvent("page_pay_close_alert_click",map)
            }
            .setNegativeButton(R.string.pay_quite_dialog_cancel) { dialog, which ->
                map["type"] = "cancel"
                UmLog.onEvent("page_pay_close_alert_click",map)
                dialog.dismiss()
                finish()
            }
            .show()
    }

    override fun startObserve() {
        // A loading flag shows or hides the dialog, and any non-empty showMsg is shown as a toast.
        mViewModel.uiState.observe(this, Observer {
            it.run {
                if (it.showLoading) {
                    showLoadingDialog()
                } else {
                    dismissLoadingDialog()
                }
                if (!TextUtils.isEmpty(it.showMsg)) {
                    toast(showMsg ?: "")
                }
            }
        })
        mViewModel.payLiveData.observe(this, object : Observer<OrderBean> {
            override fun onChanged(bean: OrderBean) {
                // Both mHandler and the receiver need the order to open the success page, so each
                // gets a copy of the reference.
                mOrderBean = bean
                mPayBroadcastReceiver?.mOrderBean = bean
                //微信支付
                if ("1" == bean.channel) {
                    // The fields are copied from the server's order into a WeChat PayReq. If
                    // ARouter finds no ITencentService or the service has no API, the safe calls
                    // skip sending.
                    val req = PayReq()
                    req.appId = bean.appid
                    req.partnerId = bean.parterId
                    req.prepayId = bean.prePayId
                    req.packageValue = bean.wxPackage
                    req.nonceStr = bean.nonceStr
                    req.timeStamp = bean.timeStamp
                    req.sign = bean.paySign
                    val wxService =
                        ARouter.getInstance().navigation(ITencentService::class.java)
                    wxService?.getWxApi()?.sendReq(req)
                } else if ("2" == bean.channel) {
                    // payV2 blocks until Alipay finishes, so it runs on a new thread. The result
                    // map travels back through mHandler to be handled there.
                    val payRunnable = Runnable {
                        val alipay = PayTask(this@PayActivity)
                        val result: Map<String, String> = alipay.payV2(bean.payInfoStr, true)
                        val msg = Message()
                        msg.what = SDK_PAY_FLAG
                        msg.obj = result
                        mHandler.sendMessage(msg)
                    }
                    val payThread = Thread(payRunnable)
                    payThread.start()
                }
            }
        })
    }


    /**
     * 支付宝支付结果消息
     */
    val SDK_PAY_FLAG = 1
    private val JUMP_PAY_SUCCESS_ACTIVITY = 2

    /**
     * This Handler is built during construction and bound to that thread's looper. SDK_PAY_FLAG
     * messages that have status "9000" schedule JUMP_PAY_SUCCESS_ACTIVITY 500 ms later; other
     * statuses do nothing.
     */
    val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SDK_PAY_FLAG -> {
                    val resultMap: Map<String, String> = msg.obj as Map<String, String>
                    val payResult = PayResult(resultMap)
                    val resultInfo = payResult.result
                    val resultStatus = payResult.resultStatus
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        sendEmptyMessageDelayed(JUMP_PAY_SUCCESS_ACTIVITY, 500)
                    }
                }
                JUMP_PAY_SUCCESS_ACTIVITY -> {
                    val intent =
                        Intent(this@PayActivity, PaySuccessActivity::class.java)
                    intent.putExtra("INTENT_PAY_FROM", from)
                    intent.putExtra("INTENT_PAY_KEY", mOrderBean)
                    // Started for Constant.PAY_CODE so that returning from the success page
                    // triggers onActivityResult here.
                    startActivityForResult(intent, Constant.PAY_CODE)
                }
                else -> {
                }
            }
        }
    }

    private var mLoadingDialog: LoadingDialog? = null

    private fun showLoadingDialog() {
        mLoadingDialog = LoadingDialog(this)
        mLoadingDialog?.show(R.string.loading)
    }

    private fun dismissLoadingDialog() {
        mLoadingDialog?.dismiss()
    }

    /**
     * Any result with this request code sets RESULT_OK and closes the page, whatever resultCode
     * the success page returned.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Constant.PAY_CODE) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /**
     * Holds the activity so it can start the success page itself. mFrom and mOrderBean are pushed
     * in by PayActivity.
     */
    class PayBroadcastReceiver(private val activity: Activity) : BroadcastReceiver() {
        var mOrderBean: OrderBean? = null
        var mFrom: Int? = null
        override fun onReceive(context: Context?, broadcast: Intent?) {
            //微信PAY_CODE=0是成功
            val backCode = broadcast?.getIntExtra(PAY_CODE, -5)
            if (backCode == 0) {
                val intent =
                    Intent(activity, PaySuccessActivity::class.java)
                intent.putExtra("INTENT_PAY_FROM", mFrom)
                intent.putExtra("INTENT_PAY_KEY", mOrderBean)
                activity.startActivityForResult(intent, Constant.PAY_CODE)
            }
        }

    }
}
