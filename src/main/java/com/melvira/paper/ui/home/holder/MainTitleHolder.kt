/*
 * Shows a section title of the home list and opens the title bean's jump target when tapped. The
 * text is set from mainListTitleBean on each bind, and the click reads mData at tap time.
 */
package com.melvira.paper.ui.home.holder

import android.view.View
import android.widget.TextView

import com.melvira.paper.R
import com.melvira.paper.jump.JumpManager
import com.melvira.paper.model.MainListBean
import com.melvira.paper.view.sugaradapter.SugarHolder

class MainTitleHolder(view: View) : SugarHolder<MainListBean>(view) {

    companion object {
        @JvmField
        var MAPPER: Mapper = object : Mapper {
            override fun getItemViewLayout(): Int {
                return R.layout.main_title_item
            }

        }
    }

    private var mTitle: TextView? = null

    init {
        mTitle = view.findViewById(R.id.tv_item_title)

        view.setOnClickListener {
            // Unlike the other rows, the jump is passed on without a null check, so every tap
            // reaches JumpManager.
            JumpManager.jump(mData.mainListTitleBean?.jump)
        }
    }

    override fun onBindData(itemData: MainListBean, payloads: MutableList<Any>) {
        mTitle?.let {
            it.text = itemData.mainListTitleBean?.title
        }
    }
}
