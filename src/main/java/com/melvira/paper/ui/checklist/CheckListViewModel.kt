/*
 * Fetches the check list one page at a time on the IO dispatcher and applies the results on the
 * main thread. Both public entry points run the private loader: one resets to page 1, and the
 * other requests mPageNum. listData collects the rows and may end with a FootNoDataBean footer.
 * loadStatusLiveData and uiState report the outcome. mPageNum is shared by every step and decides
 * whether a load counts as a first load.
 */
package com.melvira.paper.ui.checklist

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.melvira.paper.LoadStatus
import com.melvira.paper.model.FootNoDataBean
import com.melvira.paper.model.ResultBean
import com.melvira.paper.ui.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Loads the check list page by page. mPageNum is the page to fetch next, so it is 2 once the
 * first page has arrived.
 */
class CheckListViewModel(private val repository: CheckListRepository) :
    BaseViewModel() {

    val loadStatusLiveData: MutableLiveData<LoadStatus> = MutableLiveData()

    /**
     * Typed as Any so that data rows and the FootNoDataBean footer can share it. Page 1 clears it,
     * and later pages append to it.
     */
    val listData: MutableList<Any> = mutableListOf()
    private var mPageNum = 1

    val uiState = MutableLiveData<UiModel>()
    /**
     * Posts REFRESH or LOAD_MORE based on mPageNum before the request is made, so the screen shows
     * the right loading indicator.
     */
    private fun getCheckList(pageNum: Int) {
        viewModelScope.launch(Dispatchers.Main) {
            if (isFirst()) {
                loadStatusLiveData.value = LoadStatus.REFRESH
            } else {
                loadStatusLiveData.value = LoadStatus.LOAD_MORE
            }
            val result = withContext(Dispatchers.IO) {
                repository.getResult(pageNum)
            }
            when (result) {
                is ResultBean.Success -> {
                    // A Success whose listBean is null or empty counts as no data: nothing is
                    // added and mPageNum does not move.
                    var isSuccess = !result.data.listBean.isNullOrEmpty()
                    if (isSuccess) {
                        if (pageNum == 1) {
                            listData.clear()
                        }
                        listData.addAll(result.data.listBean!!)
                        // This advances past the requested page before lastPage is checked. After
                        // page 3 arrives, mPageNum is 4 even on the last page.
                        mPageNum = pageNum + 1
                        loadStatusLiveData.value = LoadStatus.COMPLETE
                        if (result.data.lastPage == true) {
                            listData.add(FootNoDataBean())
                        }
                    } else {
                        // If rows are already on screen, an empty first page keeps them and
                        // reports COMPLETE. Only an empty screen gets EMPTY.
                        if (isFirst()) {
                            if (isRefresh()) {
                                loadStatusLiveData.value = LoadStatus.COMPLETE
                            } else {
                                loadStatusLiveData.value = LoadStatus.EMPTY
                            }
                        } else {
                            loadStatusLiveData.value = LoadStatus.COMPLETE
                        }
                    }
                    // Only Success reaches this call. Failures report through loadStatusLiveData
                    // alone and leave uiState unchanged.
                    emitArticleUiState(isListSuccess = isSuccess, isLastPage = result.data.lastPage)
                }
                else -> {
                    // Example: a refresh that fails with 20 rows showing gives COMPLETE and keeps
                    // the 20 rows. The same failure on an empty screen gives ERROR. A failure
                    // while loading page 3 gives ERROR_MORE.
                    if (isFirst()) {
                        if (isRefresh()) {
                            loadStatusLiveData.value = LoadStatus.COMPLETE
                        } else {
                            loadStatusLiveData.value = LoadStatus.ERROR
                        }
                    } else {
                        loadStatusLiveData.value = LoadStatus.ERROR_MORE
                    }
                }
            }
        }
    }

    fun getCheckList() {
        // Resetting before the load makes isFirst true while it runs, so the first-load branches
        // apply.
        mPageNum = 1
        getCheckList(mPageNum)
    }

    fun getCheckListMore() {
        getCheckList(mPageNum)
    }

    private fun isFirst(): Boolean {
        return mPageNum == 1
    }

    /**
     * A non-empty listData means a first-page load is replacing content already shown, as in a
     * pull-to-refresh.
     */
    private fun isRefresh(): Boolean {
        return listData.size > 0
    }

    private fun emitArticleUiState(
        isListSuccess: Boolean?,
        isLastPage: Boolean?
    ) {
        val uiModel = UiModel(
            isListSuccess = isListSuccess,
            isLastPage = isLastPage
        )
        uiState.value = uiModel
    }

    /**
     * UI states exposed to the UI
     */
    data class UiModel(
        val isListSuccess: Boolean?,
        val isLastPage: Boolean?
    )
}
