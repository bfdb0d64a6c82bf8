/*
 * Shows an operation card image from the item's mainListAdBean and opens that bean's jump target
 * on tap. It reads the same bean and the same sd_ad_icon view id as the ad holder. It logs
 * main_card_click instead, so the two row types differ here in layout and in the logged event.
 */
package com.melvira.paper.ui.home.holder

import android.view.View

import com.facebook.drawee.view.SimpleDraweeView
import com.melvira.paper.R
import com.melvira.paper.common.UmLog
import com.melvira.paper.jump.JumpManager
import com.melvira.paper.model.MainListBean
import com.melvira.paper.view.sugaradapter.SugarHolder

class MainOperationHolder(view: View) : SugarHolder<MainListBean>(view) {

    companion object {
        @JvmField
        var MAPPER: Mapper = object : Mapper {
            override fun getItemViewLayout(): Int {
                return R.layout.main_operation_item
            }

        }
    }

    private var mIcon: SimpleDraweeView? = null

    init {
        mIcon = view.findViewById(R.id.sd_ad_icon)

        view.setOnClickListener {
            // Nothing is logged or opened when the card has no bean or no jump.
            if (mData.mainListAdBean != null && mData.mainListAdBean?.jump != null) {
                UmLog.onEvent("main_card_click")
                JumpManager.jump(mData.mainListAdBean?.jump)
            }
        }
    }

    override fun onBindData(itemData: MainListBean, payloads: MutableList<Any>) {
        mIcon?.let {
            it.setImageURI(itemData.mainListAdBean?.imageUrl)
        }
    }
}
