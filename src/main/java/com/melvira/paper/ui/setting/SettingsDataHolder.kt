/*
 * Binds one settings entry to a list row, setting the title text and colour and loading the icon
 * from the item's image value. A click anywhere on the row passes the holder's data to the
 * Delegate given through setDelegate. Until a Delegate is set, clicks do nothing. The companion
 * MAPPER supplies the row layout.
 */
package com.melvira.paper.ui.setting

import android.view.View
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.melvira.paper.R
import com.melvira.paper.common.parseColorK
import com.melvira.paper.model.SettingsDataDetail
import com.melvira.paper.view.sugaradapter.SugarHolder

class SettingsDataHolder(view: View) : SugarHolder<SettingsDataDetail>(view) {

    private var mIcon: SimpleDraweeView? = view.findViewById(R.id.iv_item_icon)
    private var mTitle: TextView? = view.findViewById(R.id.tv_item_title)

    private var mDelegate: Delegate? = null

    init {
        // The listener is set once per holder and reads mData only when the click happens, so a
        // click reports whatever item is bound at that moment.
        view.setOnClickListener { mDelegate?.onBtnClick(mData) }
    }

    override fun onBindData(itemData: SettingsDataDetail, payloads: MutableList<Any>) {
        mTitle?.text = itemData.title
        mTitle?.setTextColor(parseColorK(itemData.titleColor))

        mIcon?.setImageURI(itemData.image)
    }


    companion object {
        @JvmField
        var MAPPER: SugarHolder.Mapper = object : SugarHolder.Mapper {
            override fun getItemViewLayout(): Int {
                return R.layout.settings_data_item
            }
        }
    }

    fun setDelegate(delegate: Delegate) {
        mDelegate = delegate
    }

    interface Delegate {
        fun onBtnClick(dataDetail: SettingsDataDetail)
    }
}
