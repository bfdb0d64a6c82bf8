/*
 * Builds a two-button message dialog through a fluent Builder. Each setter stores its value in a
 * private DialogParam and returns the builder. create() inflates the layout, applies those values,
 * and hides the title, the message or either button when its text is empty. show() builds the
 * dialog only on its first call and reuses it afterwards, so setters called after the first show
 * no longer change what appears. A button click dismisses the dialog before the caller's listener
 * runs.
 */
package com.melvira.paper.view

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.melvira.paper.R
import com.melvira.paper.common.getStringK

class NormalDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    class Builder(private val mContext: Context) {
        private val mParam = DialogParam()
        /**
         * Null until create or show first runs; show() reuses it after that.
         */
        private var mDialog: NormalDialog? = null

        fun setTitle(resId: Int): Builder = apply {
            // The resource overloads resolve the string and delegate to the String versions, so
            // both forms fill the same field.
            setTitle(getStringK(resId))
        }

        fun setTitle(title: String): Builder = apply {
            mParam.title = title
        }

        fun setMessage(resId: Int): Builder = apply {
            setMessage(getStringK(resId))
        }

        fun setMessage(message: String): Builder = apply {
            mParam.message = message
        }

        /**
         * The listener receives the message TextView after its plain text is set, so it can
         * replace or style that text.
         */
        fun setMessageSpannedListener(listener: OnMessageSetSpannedListener): Builder = apply {
            mParam.messageSetSpannedListener = listener
        }

        fun setPositiveButton(resId: Int, onPositiveClickListener: DialogInterface.OnClickListener): Builder = apply {
            setPositiveButton(getStringK(resId), onPositiveClickListener)

        }

        fun setPositiveButton(text: String, onPositiveClickListener: DialogInterface.OnClickListener): Builder = apply {
            mParam.positiveText = text
            mParam.positiveListener = onPositiveClickListener
        }

        fun setNegativeButton(resId: Int, onNegativeClickListener: DialogInterface.OnClickListener): Builder = apply {
            setNegativeButton(getStringK(resId), onNegativeClickListener)
        }

        fun setNegativeButton(text: String, onNegativeClickListener: DialogInterface.OnClickListener): Builder = apply {
            mParam.negativeText = text
            mParam.negativeListener = onNegativeClickListener
        }

        fun setCancelable(cancelable : Boolean) : Builder = apply{
            mParam.cancelable = cancelable
        }

        /**
         * Each call builds a new dialog and replaces mDialog, whereas show() builds only once.
         */
        fun create(): NormalDialog {
            mDialog = NormalDialog(mContext, R.style.AppTheme_Translucent)
            val view = LayoutInflater.from(mContext).inflate(R.layout.normal_dialog, null)
            val titleTv = view.findViewById<TextView>(R.id.tv_title)
            val messageTv = view.findViewById<TextView>(R.id.tv_message)
            val positiveTv = view.findViewById<TextView>(R.id.tv_positive)
            val negativeTv = view.findViewById<TextView>(R.id.tv_negative)
            val dividerView = view.findViewById<View>(R.id.view_vertical_divider)
            mDialog!!.setContentView(view)
            mDialog!!.setCancelable(mParam.cancelable)
            if (mParam.title.isNullOrEmpty()) {
                titleTv.visibility = View.GONE
            } else {
                titleTv.visibility = View.VISIBLE
                titleTv.text = mParam.title
            }
            // With a spanned listener set, the message view stays visible even when the text is
            // empty, so the listener can fill it.
            if (mParam.message.isNullOrEmpty() && null == mParam.messageSetSpannedListener) {
                messageTv.visibility = View.GONE
            } else {
                messageTv.visibility = View.VISIBLE
                messageTv.text = mParam.message
                if (null != mParam.messageSetSpannedListener) {
                    mParam.messageSetSpannedListener!!.onCallback(messageTv)
                }
            }
            // Null or "" hides the button; for example, setPositiveButton("", l) leaves no
            // positive button at all.
            if (mParam.positiveText.isNullOrEmpty()) {
                positiveTv.visibility = View.GONE
            } else {
                positiveTv.visibility = View.VISIBLE
                positiveTv.text = mParam.positiveText
                positiveTv.setOnClickListener {
                    // The dialog is dismissed first, and then the listener gets it together with
                    // the platform's BUTTON_POSITIVE constant.
                    mDialog?.dismiss()
                    mParam.positiveListener?.onClick(mDialog, DialogInterface.BUTTON_POSITIVE)
                }
            }
            if (mParam.negativeText.isNullOrEmpty()) {
                // The divider is tied to the negative button and is shown or hidden along with it.
                negativeTv.visibility = View.GONE
                dividerView.visibility = View.GONE
            } else {
                dividerView.visibility = View.VISIBLE
                negativeTv.visibility = View.VISIBLE
                negativeTv.text = mParam.negativeText
                negativeTv.setOnClickListener {
                    mDialog?.dismiss()
                    mParam.negativeListener?.onClick(mDialog, DialogInterface.BUTTON_NEGATIVE)
                }
            }
            return mDialog!!
        }

        fun show() {
            mDialog ?: run {
                mDialog = create()
            }
            mDialog!!.show()
        }
    }

    interface OnMessageSetSpannedListener {
        fun onCallback(messageTv: TextView)
    }

    private class DialogParam() {
        var title: String? = null
        var message: String? = null
        var messageSetSpannedListener: OnMessageSetSpannedListener? = null
        var positiveText: String? = null
        var positiveListener: DialogInterface.OnClickListener? = null
        var negativeText: String? = null
        var negativeListener: DialogInterface.OnClickListener? = null
        /**
         * Dialogs can be cancelled unless setCancelable(false) is called.
         */
        var cancelable : Boolean = true
    }
}
