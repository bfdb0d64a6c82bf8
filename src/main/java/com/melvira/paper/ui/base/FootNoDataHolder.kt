/*
 * Recycler view holder for a footer row that shows a tip. MAPPER gives the adapter the layout to
 * inflate, and onBindData copies the item's tip into the tv_no_data text view.
 */
package com.melvira.paper.ui.base

import android.view.View
import android.widget.TextView
import com.melvira.paper.R
import com.melvira.paper.model.FootNoDataBean
import com.melvira.paper.view.sugaradapter.SugarHolder

class FootNoDataHolder(view: View) : SugarHolder<FootNoDataBean>(view) {
    companion object {
        @JvmField
        var MAPPER: SugarHolder.Mapper = object : SugarHolder.Mapper {
            override fun getItemViewLayout(): Int {
                return R.layout.foot_no_data_item
            }
        }
    }
    private var mTv = view.findViewById<TextView>(R.id.tv_no_data)
    override fun onBindData(itemData: FootNoDataBean, payloads: MutableList<Any?>) {
        mTv?.text = itemData.tip
    }
}
