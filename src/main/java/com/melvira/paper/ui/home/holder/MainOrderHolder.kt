/*
 * Shows one paper entry of the home list as title, author and creation time text, and opens its
 * jump target on tap. Title and author are wrapped in formatted string resources through
 * App.CONTEXT, while the time string is shown as given. All three values come from
 * mainListOrderBean on each bind.
 */
package com.melvira.paper.ui.home.holder

import android.view.View
import android.widget.TextView

import com.melvira.paper.App
import com.melvira.paper.R
import com.melvira.paper.jump.JumpManager
import com.melvira.paper.model.MainListBean
import com.melvira.paper.view.sugaradapter.SugarHolder

class MainOrderHolder(view: View) : SugarHolder<MainListBean>(view) {

    companion object {
        @JvmField
        var MAPPER: Mapper = object : Mapper {
            override fun getItemViewLayout(): Int {
                return R.layout.main_order_item
            }

        }
    }

    private var mTitle: TextView? = null
    private var mTime: TextView? = null
    private var mAuthor: TextView? = null

    init {
        mTitle = view.findViewById(R.id.tv_item_title)
        mTime = view.findViewById(R.id.tv_item_time)
        mAuthor = view.findViewById(R.id.tv_item_author)

        view.setOnClickListener {
            // Only the bean's presence is checked here; its jump is passed on as is.
            mData.mainListOrderBean?.let {
                JumpManager.jump(it.jump)
            }
        }
    }

    override fun onBindData(itemData: MainListBean, payloads: MutableList<Any>) {

        mTitle?.let {
            // The title fills the argument of home_paper_title; a missing bean passes null as that
            // argument.
            it.text = App.CONTEXT.getString(R.string.home_paper_title, itemData.mainListOrderBean?.title)
        }

        mAuthor?.let {
            it.text = App.CONTEXT.getString(R.string.home_paper_author, itemData.mainListOrderBean?.author)
        }

        mTime?.let {
            it.text = itemData.mainListOrderBean?.createTime
        }
    }
}
