/*
 * Shows one top banner image and opens its jump target on tap, and sizes its own item view when
 * the holder is built. The view width is the screen width reduced by four decorationNormal
 * fractions, and the height is 1.25 times that width.
 */
package com.melvira.paper.ui.home.holder

import android.view.View

import com.facebook.drawee.view.SimpleDraweeView
import com.melvira.paper.R
import com.melvira.paper.common.SystemUtils
import com.melvira.paper.jump.JumpManager
import com.melvira.paper.model.MainTopBean
import com.melvira.paper.views.GalleryLayoutManager
import com.melvira.paper.view.sugaradapter.SugarHolder

class MainBannerHolder(view: View) : SugarHolder<MainTopBean>(view) {

    companion object {
        @JvmField
        var MAPPER: Mapper = object : Mapper {
            override fun getItemViewLayout(): Int {
                return R.layout.main_banner_item
            }

        }
    }

    private var mIcon: SimpleDraweeView? = null

    init {
        mIcon = view.findViewById(R.id.sd_banner_icon)

        view.setOnClickListener {
            if (mData?.jump != null) {
                JumpManager.jump(mData?.jump)
            }
        }

        //banner 单独适配
        var width = (SystemUtils.getScreenWidth(mContext) * (1 - 4 * GalleryLayoutManager.decorationNormal)).toInt()
        view.layoutParams.width = width
        view.layoutParams.height = (width * 1.25).toInt()
    }

    override fun onBindData(itemData: MainTopBean, payloads: MutableList<Any>) {
        mIcon?.setImageURI(itemData.imageUrl)
    }
}
