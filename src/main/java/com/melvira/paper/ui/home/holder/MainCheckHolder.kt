/*
 * Home-list entry with a fixed layout that binds no data. It only reacts to taps, by opening the
 * check bean's jump target.
 */
package com.melvira.paper.ui.home.holder

import android.view.View

import com.melvira.paper.R
import com.melvira.paper.common.UmLog
import com.melvira.paper.jump.JumpManager
import com.melvira.paper.model.MainListBean
import com.melvira.paper.view.sugaradapter.SugarHolder

class MainCheckHolder(view: View) : SugarHolder<MainListBean>(view) {

    companion object {
        @JvmField
        var MAPPER: Mapper = object : Mapper {
            override fun getItemViewLayout(): Int {
                return R.layout.main_check_item
            }

        }
    }

    init {
        view.setOnClickListener {
            if (mData.mainListCheckBean?.jump != null) {
                JumpManager.jump(mData.mainListCheckBean?.jump)
            }
            // The event is logged on every tap, outside the null check, so taps are counted even
            // when no jump is opened.
            UmLog.onEvent("main_page_check_click")
        }
    }

    override fun onBindData(itemData: MainListBean, payloads: MutableList<Any>) {

    }
}
