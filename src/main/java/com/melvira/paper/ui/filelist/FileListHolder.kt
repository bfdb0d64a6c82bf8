/*
 * Binds one Document to a list row, filling in its title, path, size, creation time and type icon.
 * Row taps are forwarded to a Delegate that the owner supplies. MAPPER gives SugarAdapter the row
 * layout.
 */
package com.melvira.paper.ui.filelist

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.melvira.paper.R
import com.melvira.paper.ui.filelist.bean.Document
import com.melvira.paper.view.sugaradapter.SugarHolder

class FileListHolder constructor(view: View) : SugarHolder<Document>(view) {


    private var mDelegate: Delegate? = null
    private var mTitle: TextView = view.findViewById(R.id.tv_title)
    private var mIcon: ImageView = view.findViewById(R.id.iv_icon)
    private var mPath: TextView = view.findViewById(R.id.tv_path)
    private var mSize: TextView = view.findViewById(R.id.tv_size)
    private var mTime: TextView = view.findViewById(R.id.tv_time)

    init {

        // The listener is set once when the holder is created and reads mData at click time, so it
        // reports whichever Document is bound at that moment. Without a delegate, a tap does
        // nothing.
        view.setOnClickListener {
            if (null != mDelegate) {
                mDelegate?.onClick(mData)
            }
        }

    }

    override fun onBindData(itemData: Document, payloads: MutableList<Any>) {
        mTitle?.text = itemData.title
        mPath?.text = itemData.path
        mSize?.text = itemData.size
        mTime?.text = itemData.createTime
        // The icon comes from the drawable resource of the document's file type.
        mIcon?.setImageResource(itemData.fileType.drawable)
    }

    interface Delegate {
        fun onClick(dataDetail: Document)
    }


    companion object {

        @JvmField
        var MAPPER: Mapper = object : Mapper {
            override fun getItemViewLayout(): Int {
                return R.layout.file_list_item
            }
        }
    }

    /**
     * Replaces any earlier delegate. FileFragment sets it in the callback it passes when
     * registering this holder type.
     */
    fun setDelegate(delegate: Delegate) {
        this.mDelegate = delegate
    }

}
