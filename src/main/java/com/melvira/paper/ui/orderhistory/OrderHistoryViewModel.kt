/*
 * Loads order history one page at a time for a single status. A public call resets paging to page
 * one, and load-more reuses the stored page and status. Both paths run the same coroutine, which
 * fetches on the IO dispatcher and then updates state on the main thread. Items build up in
 * listData, and a footer marker is added after the last page. loadStatusLiveData and uiState
 * report progress, empty results and errors.
 */
package com.melvira.paper.ui.orderhistory

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.melvira.paper.LoadStatus
import com.melvira.paper.model.FootNoDataBean
import com.melvira.paper.model.ResultBean
import com.melvira.paper.ui.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OrderHistoryViewModel (private val repository: OrderHistoryRepository) : BaseViewModel() {
    val loadStatusLiveData = MutableLiveData<LoadStatus>()
    val listData: MutableList<Any> = mutableListOf()
    /**
     * A value of 1 marks a first load, which isFirst uses to choose between refresh states and
     * load-more states.
     */
    private var mPageNum = 1
    private var mStatus = 0

    /**
     * 逻辑辅助
     */
    private fun isFirst(): Boolean {
        return mPageNum == 1
    }

    /**
     * True when items are already shown, so an empty or failed refresh keeps the old list and
     * reports COMPLETE instead of EMPTY or ERROR.
     */
    private fun isRefresh(): Boolean {
        return listData.size > 0
    }

    /**
     * 获取订单历史
     */
    private fun getOrderHistory(pageNum: Int,status:Int) {
        viewModelScope.launch(Dispatchers.Main) {
            if (isFirst()){
                loadStatusLiveData.value = LoadStatus.REFRESH
            }else{
                loadStatusLiveData.value = LoadStatus.LOAD_MORE
            }
            // The repository call runs on IO, and the when block resumes on Main so LiveData can
            // be set through value.
            when (val result = withContext(Dispatchers.IO) { repository.getOrderResult(pageNum,status) }) {
                is ResultBean.Success -> {
                    val list = result.data.listBean
                    val isListSuccess = !list.isNullOrEmpty()
                    if (isListSuccess) {
                        // A page-one result replaces the old items, and any later page appends to
                        // them.
                        if (pageNum == 1) {
                            listData.clear()
                        }
                        listData.addAll(list!!)
                        // The page moves past the requested one only after a non-empty page, so an
                        // empty or failed page is requested again on the next load-more.
                        mPageNum = pageNum + 1
                        loadStatusLiveData.value = LoadStatus.COMPLETE
                        // The footer object goes after the items only when the server marks this
                        // page as last; a null flag counts as not last.
                        if (result.data.lastPage == true){
                            listData.add(FootNoDataBean())
                        }
                    } else {
                        // Example: a refresh that returns an empty page with 5 items already shown
                        // gives COMPLETE and keeps those 5; with no items shown it gives EMPTY.
                        if (isFirst()) {
                            if (!isRefresh()) {
                                loadStatusLiveData.value = LoadStatus.EMPTY
                            } else {
                                loadStatusLiveData.value = LoadStatus.COMPLETE
                            }
                        } else {
                            loadStatusLiveData.value = LoadStatus.COMPLETE
                        }
                    }
                    // uiState is emitted only for successful responses, never from the failure
                    // branch below.
                    emitArticleUiState(isListSuccess,result.data.lastPage)
                }
                else -> {
                    if (isFirst()) {
                        if (!isRefresh()) {
                            loadStatusLiveData.value = LoadStatus.ERROR
                        } else {
                            loadStatusLiveData.value = LoadStatus.COMPLETE
                        }
                    } else {
                        // A failed later page reports ERROR_MORE and leaves listData and mPageNum
                        // unchanged.
                        loadStatusLiveData.value = LoadStatus.ERROR_MORE
                    }
                }
            }
        }
    }
    fun getOrderHistory(status:Int) {
        // Resets to page one and stores the status so getOrderHistoryMore keeps requesting the
        // same filter.
        mPageNum = 1
        mStatus = status
        getOrderHistory(mPageNum,status)
    }
    /**
     * 下一页
     */
    fun getOrderHistoryMore() {
        getOrderHistory(mPageNum,mStatus)
    }
    /**
     * 获取网络请求结果，更新ViewModel
     */
    val uiState = MutableLiveData<UiModel>()

    private fun emitArticleUiState(isListSuccess: Boolean?, isLastPage: Boolean?) {
        val uiModel = UiModel(isListSuccess, isLastPage)
        uiState.value=uiModel
    }
    data class UiModel(
        val isListSuccess: Boolean?,
        val isLastPage: Boolean?
    )
}
