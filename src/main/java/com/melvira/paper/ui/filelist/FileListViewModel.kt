/*
 * Loads a list of documents off the main thread and publishes it, together with a load status,
 * through LiveData. getData sets REFRESH on the main thread, runs FileScannerTask on the IO
 * dispatcher, then either publishes the list with COMPLETE or reports EMPTY. A separate UiModel
 * LiveData carries list-success and last-page flags.
 */
package com.melvira.paper.ui.filelist

import android.content.ContentResolver

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.melvira.paper.LoadStatus
import com.melvira.paper.ui.base.BaseViewModel
import com.melvira.paper.ui.filelist.bean.Document
import com.melvira.paper.ui.filelist.cursors.FileScannerTask

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FileListViewModel : BaseViewModel() {

    val loadStatusLiveData = MutableLiveData<LoadStatus>()
    val dataBeanLiveData = MutableLiveData<List<Document>>()

    private val _uiState : MutableLiveData<UiModel> = MutableLiveData()

    val uiState : MutableLiveData<UiModel>
        get() = _uiState

    fun getData(path: String?, contentResolver: ContentResolver?) {
        viewModelScope.launch(Dispatchers.Main) {
            loadStatusLiveData.value = LoadStatus.REFRESH
            // withContext suspends the coroutine and resumes it on Main, so every LiveData value
            // setter here runs on the main thread, as setValue requires.
            val list = withContext(Dispatchers.IO) {
                val fileScannerTask = FileScannerTask()
                fileScannerTask.getFileListData(path, contentResolver)
            }
            if (list.isNotEmpty()) {
                // The list is set before COMPLETE, so an observer reacting to COMPLETE already
                // finds the new list in dataBeanLiveData.
                dataBeanLiveData.value = list
                loadStatusLiveData.value = LoadStatus.COMPLETE
                return@launch
            }
            // An empty result leaves dataBeanLiveData untouched, so any list from an earlier load
            // stays in it.
            loadStatusLiveData.value = LoadStatus.EMPTY

        }
    }

    fun showNoDataUI() {
        loadStatusLiveData.value = LoadStatus.EMPTY
    }

    private fun emitArticleUiState(isListSuccess : Boolean?, isLastPage : Boolean?) {
        val uiModel = UiModel(isListSuccess = isListSuccess, isLastPage = isLastPage)
        _uiState.value = uiModel
    }

    data class UiModel(val isListSuccess : Boolean?, val isLastPage : Boolean?)

}
