/*
 * A dialog that asks for an email address. Cancel dismisses it. OK reads the text field and passes
 * any non-empty input to the delegate. Empty input shows a toast and leaves the dialog open.
 */
package com.melvira.paper.view

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView
import com.melvira.paper.R
import com.melvira.paper.ext.toast

class ReportDialog constructor(context: Context, delegate: Delegate) : Dialog(context, R.style.TranslucentDialog) {

    interface Delegate {
        fun onBtnClick(email: String)
    }
    init {
        setContentView(R.layout.report_dialog)
        findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_dialog_ok).setOnClickListener {
            val content = findViewById<EditText>(R.id.et_dialog_content)
            // The text is passed on exactly as typed, with no trimming, so input made only of
            // spaces counts as non-empty.
            val email = content.text.toString()
            if (TextUtils.isEmpty(email)) {
                toast(context, "请输入邮箱")
                return@setOnClickListener
            }
            // This handler does not dismiss the dialog after calling the delegate.
            delegate.onBtnClick(email)
        }
    }
}
