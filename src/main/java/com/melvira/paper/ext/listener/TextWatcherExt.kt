/*
 * Lets Kotlin code attach a TextWatcher by setting callbacks in a builder block; only
 * onTextChanged can be set, and the other two callbacks do nothing.
 */
package com.melvira.paper.ext.listener

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView

fun TextView.textWatcher(init: TextWatcherListener.() -> Unit) {
    addTextChangedListener(TextWatcherListener().apply(init))
}

class TextWatcherListener : TextWatcher {
    /**
     * Null until onTextChanged(listener) is called; a later call replaces the earlier listener.
     */
    private var mOnTextChanged: ((CharSequence?, Int, Int, Int) -> Unit)? = null

    fun onTextChanged(listener: (CharSequence?, Int, Int, Int) -> Unit) {
        mOnTextChanged = listener
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        mOnTextChanged?.invoke(s, start, before, count)
    }

    override fun afterTextChanged(s: Editable?) {
    }
}
