/*
 * Runs one feedback submission and publishes its progress and its result as LiveData for the
 * activity to observe.
 */
package com.melvira.paper.ui.feedback

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.melvira.paper.SimpleLoadStatus
import com.melvira.paper.ui.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FeedbackViewModel(
    private val repository: FeedbackRepository
) : BaseViewModel() {

    val mSubmitSuccess = MutableLiveData<Boolean>()
    val mLoadStatus = MutableLiveData<SimpleLoadStatus>()

    fun submitFeedback(content: String, contact: String) {
        // Runs on Main so the LiveData values can be set directly with .value. Only the repository
        // call moves to IO.
        viewModelScope.launch(Dispatchers.Main) {
            mLoadStatus.value = SimpleLoadStatus.LOADING
            val success = withContext(Dispatchers.IO) {
                repository.submitFeedback(content, contact)
            }
            // The result is published before COMPLETE, so the result toast, and finish on success,
            // happen before the dialog is dismissed.
            mSubmitSuccess.value = success
            mLoadStatus.value = SimpleLoadStatus.COMPLETE
        }
    }
}
