package com.melvira.paper.ui.modifylist

import android.view.View
import android.widget.TextView
import com.melvira.paper.R
import com.melvira.paper.ext.changeVisible
import com.melvira.paper.jump.JumpManager
import com.melvira.paper.model.ModifyBean
import com.melvira.paper.view.sugaradapter.SugarHolder

/**
 * Binds a ModifyBean row; the button goes to the delegate, or to the bean's own jump target
 * when no delegate is set.
 */
class ModifyListHolder(view: View): SugarHolder<ModifyBean>(view) {
    private var mDelegate: Delegate? =
        null
    private var mTitle: TextView? = null
    private var mType: TextView? = null
    private var mId: TextView? = null
    private var mTime: TextView? = null
    private var mBtn: TextView? = null

    init {
        mTitle = view.findViewById(R.id.tv_title)
        mType = view.findViewById(R.id.tv_type)
        mId = view.findViewById(R.id.tv_id)
        mTime = view.findViewById(R.id.tv_time)
        mBtn = view.findViewById(R.id.tv_btn)

        // The click goes to mDelegate, which opens the activity's report dialog for the bound item;
        // without a delegate it follows the item's jump value.
        mBtn?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                if (mDelegate != null) mDelegate?.onBtnClick(mData) else JumpManager.jump(mData.jump)
            }
        })

    }

    override fun onBindData(itemData: ModifyBean, payloads: MutableList<Any?>) {
        mTitle?.text = String.format(getString(R.string.order_title), itemData.title)

        // A null status, or any value other than "0" to "3", clears the type text and hides the
        // button, so a recycled row does not keep the previous item's state.
        itemData.status.let {
            when (it) {
                "0" -> {
                    mType?.text = getString(R.string.item_start)
                    mBtn?.changeVisible(false)

                }
                "1" -> {
                    mType?.text = getString(R.string.item_modify_start)
                    mBtn?.changeVisible(false)

                }
                "2" -> {
                    mType?.text = getString(R.string.item_finish)
                    // The button is shown only for status "2".
                    mBtn?.changeVisible(true)

                }
                "3" -> {
                    mType?.text = getString(R.string.item_error)
                    mBtn?.changeVisible(false)
                }
                else -> {
                    mType?.text = ""
                    mBtn?.changeVisible(false)
                }
            }

        }

        mId?.text = String.format(getString(R.string.order_author),  itemData.author)
        mTime?.text = String.format(getString(R.string.order_time), itemData.createTime)

        mBtn?.text = String.format(getString(R.string.view_document))
    }

    companion object {

        @JvmField
        var MAPPER: SugarHolder.Mapper =
            object : SugarHolder.Mapper {
                // Layout inflated for each row built by this holder.
                override fun getItemViewLayout(): Int = R.layout.modify_item
            }
    }

    fun setDelegate(delegate: Delegate) {
        mDelegate = delegate
    }

    interface Delegate {
        fun onBtnClick(bean: ModifyBean?)
    }
}
