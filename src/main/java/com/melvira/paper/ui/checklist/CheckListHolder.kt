/*
 * Binds one CheckBean to a check_item row. The constructor looks up the five text views once and
 * attaches the report button's click handler. onBindData fills the views for each item, and MAPPER
 * supplies the layout. The click handler reads mData when tapped, so it acts on whichever item was
 * bound last.
 */
package com.melvira.paper.ui.checklist

import android.view.View
import android.widget.TextView
import com.melvira.paper.R
import com.melvira.paper.ext.changeVisible
import com.melvira.paper.jump.JumpManager
import com.melvira.paper.model.CheckBean
import com.melvira.paper.view.sugaradapter.SugarHolder

class CheckListHolder(view: View) : SugarHolder<CheckBean>(view) {
    /**
     * Every view is nullable and used through safe calls, so a missing id in the layout skips that
     * field.
     */
    private var mTitle: TextView? = null
    private var mType: TextView? = null
    private var mId: TextView? = null
    private var mTime: TextView? = null
    private var mBtn: TextView? = null

    init {
        mTitle = view.findViewById(R.id.tv_title)
        mType = view.findViewById(R.id.tv_type)
        mId = view.findViewById(R.id.tv_id)
        mTime = view.findViewById(R.id.tv_time)
        mBtn = view.findViewById(R.id.tv_btn)
        mBtn?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Items without a jump target make the button do nothing when tapped.
                if (mData?.jump != null) {
                    JumpManager.jump(mData?.jump)
                }
            }
        })
    }

    override fun onBindData(itemData: CheckBean, payloads: List<Any?>) {
        mTitle?.let {
            // The order_title resource is a format string, and the item's title fills its
            // placeholder.
            it.setText(String.format(getString(R.string.order_title), itemData.title))
        }

        // Only status "2" shows the report button; "0", "1" and "3" show the in-progress label,
        // and any other value hides the button and clears the label text.
        when (itemData.status) {
            "2" -> {
                mType?.text = getString(R.string.item_finish)
                mBtn?.changeVisible(true)
            }
            "0","1","3"->{
                mType?.text = getString(R.string.item_check_start)
                // Visibility is set in every branch because holders are reused, and a recycled row
                // could otherwise keep a visible button.
                mBtn?.changeVisible(false)
            }
            else -> {
                // Clearing the text stops a reused row from showing an earlier item's label.
                mType?.text = ""
                mBtn?.changeVisible(false)
            }
        }
        mId?.let {
            it.setText(String.format(getString(R.string.order_author), itemData.author))
        }
        mTime?.let {
            it.setText(String.format(getString(R.string.order_time), itemData.createTime))
        }
        mBtn?.let {
            it.setText(String.format(getString(R.string.view_report)))
        }

    }

    companion object {
        @JvmField
        var MAPPER: SugarHolder.Mapper = object : SugarHolder.Mapper {
            // This is the layout the constructor searches for its views.
            override fun getItemViewLayout(): Int {
                return R.layout.check_item
            }
        }
    }
}
