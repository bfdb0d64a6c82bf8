/*
 * Holder for an empty home-list row: it supplies the main_empty_item layout and has no click
 * handling.
 */
package com.melvira.paper.ui.home.holder

import android.view.View

import com.melvira.paper.R
import com.melvira.paper.model.MainListBean
import com.melvira.paper.view.sugaradapter.SugarHolder

class MainEmptyHolder(view: View) : SugarHolder<MainListBean>(view) {

    companion object {
        @JvmField
        var MAPPER: Mapper = object : Mapper {
            override fun getItemViewLayout(): Int {
                return R.layout.main_empty_item
            }

        }
    }

    /**
     * Binds nothing, so the row shows only what the layout defines, the same for every item.
     */
    override fun onBindData(itemData: MainListBean, payloads: MutableList<Any>) {

    }
}
