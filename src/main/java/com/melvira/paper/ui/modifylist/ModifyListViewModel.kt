/*
 * Loads a paged list and sends a report, running each repository call on the IO dispatcher and
 * publishing results as LiveData on the main thread. getModifyList() resets to page 1, and
 * getModifyListMore() asks for the next page; both share mPageNum and the backing list. Each list
 * load first posts REFRESH or LOAD_MORE and then a final status; a UiModel follows only on
 * success. getReport posts a loading dialog state, then a result dialog state.
 */
package com.melvira.paper.ui.modifylist

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.melvira.paper.LoadStatus
import com.melvira.paper.model.FootNoDataBean
import com.melvira.paper.model.ResultBean
import com.melvira.paper.ui.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ModifyListViewModel(private val repository: ModifyListRepository) : BaseViewModel() {

    val loadStatusLiveData: MutableLiveData<LoadStatus> = MutableLiveData()

    /**
     * Backing store for listData: page 1 replaces its contents, later pages append to it, and a
     * FootNoDataBean is added after the last page.
     */
    private val _mListBean = mutableListOf<Any>()

    val listData: List<Any>
        get() = _mListBean

    private var mPageNum = 1

    /**
     * Reads mPageNum rather than the requested page, which works because mPageNum only moves on a
     * non-empty success.
     */
    private fun isFirst() = (mPageNum == 1)
    /**
     * True when items are already shown, so a failed or empty reload keeps the old items under
     * COMPLETE instead of showing EMPTY or ERROR.
     */
    private fun isRefresh() = (_mListBean.size > 0)

    private fun getModifyList(pageNum: Int) {
        viewModelScope.launch(Dispatchers.Main) {
            // show status
            if (isFirst()) {
                loadStatusLiveData.value = LoadStatus.REFRESH
            } else {
                loadStatusLiveData.value = LoadStatus.LOAD_MORE
            }

            // 获取数据
            val result = withContext(Dispatchers.IO) {
                repository.getResult(pageNum)
            }
            if (result is ResultBean.Success) {
                val responseData = result.data
                val listBean = responseData.listBean
                val isListSuccess = !listBean.isNullOrEmpty()

                // handle status
                if (isListSuccess) {
                    if (pageNum == 1) _mListBean.clear()
                    _mListBean.addAll(listBean!!)
                    // The page moves past the requested one only after a non-empty success, so a
                    // failed or empty load-more asks for the same page again next time.
                    mPageNum = pageNum + 1
                    loadStatusLiveData.value = LoadStatus.COMPLETE

                    // last page
                    if (responseData.lastPage == true) {
                        _mListBean.add(FootNoDataBean())
                    }
                } else {
                    // Example: a reload that returns an empty list while 10 items are shown posts
                    // COMPLETE; the same empty reply with nothing shown posts EMPTY.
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
                // Emitted for both empty and non-empty successful replies, but never after a
                // failed request.
                emitArticleUiState(
                    isListSuccess = isListSuccess,
                    isLastPage = responseData.lastPage
                )
            } else {
                if (isFirst()) {
                    if (isRefresh()) {
                        loadStatusLiveData.value = LoadStatus.COMPLETE
                    } else {
                        loadStatusLiveData.value = LoadStatus.ERROR
                    }
                } else {
                    // mPageNum is left unchanged here, so calling getModifyListMore() again
                    // retries the same page.
                    loadStatusLiveData.value = LoadStatus.ERROR_MORE
                }
            }
        }
    }

    fun getModifyList() {
        mPageNum = 1
        getModifyList(mPageNum)
    }

    fun getModifyListMore() {
        getModifyList(mPageNum)
    }

    fun getReport(email: String, orderId: String) {
        viewModelScope.launch(Dispatchers.Main) {
            // show status
            emitDialogUiState(true)

            // The loading state above is posted before the IO call, so the dialog shows while the
            // request runs.
            val result = withContext(Dispatchers.IO) {
                repository.sendReport(email, orderId)
            }
            if (result is ResultBean.Success) {
                emitDialogUiState(isSuccess = true, toastMsg = result.data)
            } else {
                // The failure message is the result's toString(); isShowLoading and isSuccess fall
                // back to false.
                emitDialogUiState(toastMsg = result.toString())
            }
        }
    }

    /**
     * 触发UI状态更新
     */
    private val _uiState = MutableLiveData<UiModel>()
    val uiState: MutableLiveData<UiModel>
        get() = _uiState

    private fun emitArticleUiState(isListSuccess: Boolean?, isLastPage: Boolean?) {
        val model = UiModel(isListSuccess, isLastPage)
        _uiState.value = model
    }

    data class UiModel(
        val isListSuccess: Boolean?,
        val isLastPage: Boolean?,
    )

    /**
     * 弹窗状态 UI 更新
     */
    private val _uiDialogState = MutableLiveData<UiDialogModel>()
    val uiDialogState: MutableLiveData<UiDialogModel>
        get() = _uiDialogState

    /**
     * Every call replaces the whole dialog state, so a result state also clears the loading flag
     * posted earlier.
     */
    private fun emitDialogUiState(
        isShowLoading: Boolean? = false,
        isSuccess: Boolean? = false,
        toastMsg: String? = ""
    ) {
        val model = UiDialogModel(isShowLoading, isSuccess, toastMsg)
        _uiDialogState.value = model
    }

    data class UiDialogModel(
        val isShowLoading: Boolean?,
        val isSuccess: Boolean?,
        val toastMsg: String?,
    )

}
