/*
 * Collects feedback text and a contact, checks that both are filled in, and passes them to
 * FeedbackViewModel for submission. The view model's two LiveData streams then drive the screen:
 * the load status opens and closes a loading dialog, and the submit result shows a toast and, on
 * success, closes the screen.
 */
package com.melvira.paper.ui.feedback

import android.text.Editable
import android.text.TextWatcher
import androidx.lifecycle.Observer
import com.melvira.paper.R
import com.melvira.paper.SimpleLoadStatus
import com.melvira.paper.common.showToastK
import com.melvira.paper.ui.base.BaseVMActivity
import com.melvira.paper.view.LoadingDialog
import kotlinx.android.synthetic.main.activity_feedback.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class FeedbackActivity : BaseVMActivity<FeedbackViewModel>() {

    override fun getLayoutResId(): Int = R.layout.activity_feedback

    private val mViewModel: FeedbackViewModel by viewModel()

    /**
     * Kept so that a COMPLETE status can dismiss the dialog that the LOADING status opened.
     */
    private var mLoadingDialog: LoadingDialog? = null

    private fun showLoadingDialog() {
        mLoadingDialog = LoadingDialog(this).apply { show(R.string.submitting) }
    }

    private fun dismissLoadingDialog() {
        mLoadingDialog?.dismiss()
    }

    override fun initData() {
    }

    override fun initView() {
        setToolbarTitle(R.string.feedback)
        tv_submit.setOnClickListener {
            val content = et_content.text.toString().trim()
            val contact = et_contact.text.toString().trim()
            // Content is checked before contact, so if both are blank only the content hint
            // appears. Trimming means input made only of spaces counts as empty.
            when {
                content.isEmpty() -> showToastK(R.string.hint_input_feedback_content)
                contact.isEmpty() -> showToastK(R.string.hint_input_contact)
                else -> mViewModel.submitFeedback(content, contact)
            }
        }
        // Sets the counter to 0 at the start, because onTextChanged runs only after the text is
        // edited.
        tv_count_tip.text = getString(R.string.feedback_max_words, 0)
        et_content.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Counts the raw, untrimmed text, so "  hi" shows 4 even though only "hi" would be
                // submitted.
                tv_count_tip.text = getString(R.string.feedback_max_words, et_content.text.length)
            }
            override fun afterTextChanged(s: Editable?) {}
        })
    }

    override fun startObserve() {
        // On failure the activity stays open with its fields kept, so the user can submit again.
        mViewModel.mSubmitSuccess.observe(this, Observer { success ->
            if (success) {
                showToastK(R.string.submit_success)
                finish()
            } else {
                showToastK(R.string.submit_fail)
            }
        })
        // Only LOADING and COMPLETE affect the dialog; every other status is ignored.
        mViewModel.mLoadStatus.observe(this, Observer {
            when (it) {
                SimpleLoadStatus.LOADING -> showLoadingDialog()
                SimpleLoadStatus.COMPLETE -> dismissLoadingDialog()
                else -> {
                }
            }
        })
    }
}
