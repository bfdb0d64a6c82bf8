/*
 * Binds one label and value row of the reduce list, using the reduce_item layout given by MAPPER.
 */
package com.melvira.paper.ui.reduce

import android.view.View
import android.widget.TextView

import com.melvira.paper.R
import com.melvira.paper.model.ReduceListBean
import com.melvira.paper.view.sugaradapter.SugarHolder

class ReduceListHolder(view: View) : SugarHolder<ReduceListBean>(view) {

    companion object {
        @JvmField
        var MAPPER: SugarHolder.Mapper = object : SugarHolder.Mapper {
            override fun getItemViewLayout(): Int {
                return R.layout.reduce_item
            }
        }
    }

    private var mTitle: TextView? = view.findViewById(R.id.tv_title)
    private var mContent: TextView? = view.findViewById(R.id.tv_content)

    override fun onBindData(itemData: ReduceListBean, payloads: List<Any>) {
        mTitle?.text = itemData.title
        mContent?.text = itemData.content
        // A null flag counts as false; both branches set a color because a reused view keeps the
        // color its last row left.
        if (itemData.changeTxtColor == true) {
            mContent?.setTextColor(getColor(R.color.color_FF3C08))
        } else {
            mContent?.setTextColor(getColor(R.color.color_333333))
        }
    }


}
