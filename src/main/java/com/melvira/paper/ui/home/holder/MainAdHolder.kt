/*
 * Shows one home-list ad as an image and opens the ad's jump target on tap. The image is set from
 * mainListAdBean on each bind. The click listener is set once here but reads mData at tap time, so
 * it acts on whichever item is bound then.
 */
package com.melvira.paper.ui.home.holder

import android.view.View

import com.facebook.drawee.view.SimpleDraweeView
import com.melvira.paper.R
import com.melvira.paper.common.UmLog
import com.melvira.paper.jump.JumpManager
import com.melvira.paper.model.MainListBean
import com.melvira.paper.view.sugaradapter.SugarHolder

class MainAdHolder(view: View) : SugarHolder<MainListBean>(view) {

    companion object {
        @JvmField
        var MAPPER: Mapper = object : Mapper {
            override fun getItemViewLayout(): Int {
                return R.layout.main_ad_item
            }

        }
    }

    private var mIcon: SimpleDraweeView? = null

    init {
        mIcon = view.findViewById(R.id.sd_ad_icon)

        view.setOnClickListener {
            // An ad without a jump neither logs the click event nor jumps when tapped.
            if (mData.mainListAdBean?.jump != null) {
                UmLog.onEvent("main_ad_click")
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
