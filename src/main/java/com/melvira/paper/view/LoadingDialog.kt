/*
 * A transparent dialog with a loading caption. Both show overloads set the caption and then show
 * the dialog, and the resource id overload resolves its string first.
 */
package com.melvira.paper.view

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.melvira.paper.R
import com.melvira.paper.common.getStringK

class LoadingDialog(context: Context) : Dialog(context, R.style.AppTheme_Transparent) {

    fun show(resId: Int) {
        show(getStringK(resId))
    }

    fun show(text: String) {
        findViewById<TextView>(R.id.tv_loading_desc).text = text
        show()
    }

    /**
     * The layout is set at construction, so the caption view exists before any show call.
     */
    init {
        setContentView(R.layout.normal_loading_dialog)
    }
}
