/*
 * Binds one order-history entry into a list row: title, a type label in the entry's color, order
 * id, creation time and paid amount. A pay button appears only for status 0. Tapping the whole row
 * passes the entry's jump to JumpManager. Tapping the pay button passes the entry to the Delegate,
 * which the fragment installs through setDelegate when the holder is created. MAPPER supplies the
 * order_item layout used for these rows.
 */
package com.melvira.paper.ui.orderhistory

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.melvira.paper.R
import com.melvira.paper.jump.JumpManager
import com.melvira.paper.model.OrderHistoryBean
import com.melvira.paper.view.sugaradapter.SugarHolder

class OrderHistoryHolder(view: View) : SugarHolder<OrderHistoryBean>(view) {

    private val mTitle: TextView? = view.findViewById(R.id.tv_order_title)
    private val mType: TextView? = view.findViewById(R.id.tv_order_type)
    private val mId: TextView? = view.findViewById(R.id.tv_order_id)
    private val mTime: TextView? = view.findViewById(R.id.tv_order_time)
    private val mPay: TextView? = view.findViewById(R.id.tv_order_realpay)
    private val mGoToPay: Button? = view.findViewById(R.id.btn_go_pay)
    /**
     * This stays null until setDelegate is called, and a pay tap before then does nothing.
     */
    private var mDelegate: Delegate? = null

    interface Delegate {
        fun onPay(dataDetail: OrderHistoryBean)
    }

    init {
        // The click reads mData when the tap happens, so a recycled row jumps for the entry it
        // currently shows. An entry with a null jump does nothing.
        view.setOnClickListener {
            mData?.jump?.let { JumpManager.jump(mData?.jump) }
        }
    }

    override fun onBindData(itemData: OrderHistoryBean, payloads: MutableList<Any>) {
        mTitle?.text = String.format(getString(R.string.order_title), itemData.title)
        mType?.text = itemData.type
        // A null typeColor falls back to black. The same color tints the label text and its 1px
        // background stroke.
        mType?.setTextColor(Color.parseColor(itemData.typeColor ?: "#000000"))
        (mType?.background as GradientDrawable).setStroke(1, Color.parseColor(itemData.typeColor ?: "#000000"))
        mId?.text = String.format(getString(R.string.order_id), itemData.orderId)
        mTime?.text = String.format(getString(R.string.order_time), itemData.createTime)
        mPay?.text = String.format(getString(R.string.order_pay), itemData.realpay)
        // Any status other than 0 hides the button.
        if (itemData.status != 0) {
            mGoToPay?.visibility = View.GONE
        } else {
            mGoToPay?.run {
                visibility = View.VISIBLE
                // The listener is set again on each bind, so the delegate receives the entry bound
                // most recently rather than an earlier one from a recycled row.
                setOnClickListener {
                    mDelegate?.onPay(itemData)
                }
            }
        }
    }

    companion object {
        @JvmField
        var MAPPER: SugarHolder.Mapper = object : SugarHolder.Mapper {
            override fun getItemViewLayout(): Int = R.layout.order_item
        }
    }

    fun setDelegate(delegate: Delegate) {
        this.mDelegate = delegate
    }

}
