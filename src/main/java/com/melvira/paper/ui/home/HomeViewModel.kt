/*
 * Loads the paged home feed (a banner plus a list) from the repository on the IO dispatcher and
 * publishes the results on the main thread. getMainInfo() restarts at page 1, and
 * getMainInfoMore() asks for the page held in mPageNum. The private loader merges each response
 * into two lists that the UI reads directly. It then reports progress through loadStatusLiveData
 * and the outcome through uiState. The upgrade check runs on its own and fills upgradeData.
 */
package com.melvira.paper.ui.home

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.melvira.paper.LoadStatus
import com.melvira.paper.model.FootNoDataBean
import com.melvira.paper.model.MainTopBean
import com.melvira.paper.model.ResultBean
import com.melvira.paper.model.UpdateInfoBean
import com.melvira.paper.ui.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomeViewModel(private val repository: HomeRepository) : BaseViewModel() {

    private val _uiState = MutableLiveData<UiModel>()
    val uiState: MutableLiveData<UiModel>
            get() = _uiState

    /**
     * The getter returns this same list, not a copy, so readers see the new contents once uiState
     * emits.
     */
    private val _mTopListBean = ArrayList<MainTopBean>()
    val topListBean: List<MainTopBean>
            get() = _mTopListBean

    /**
     * Typed Any because a FootNoDataBean marker is appended after the items of the last page.
     */
    private val _mListBean = ArrayList<Any>()
    val listBean: List<Any>
        get() = _mListBean

    private val _upgradeData = MutableLiveData<UpdateInfoBean>()
    val upgradeData: MutableLiveData<UpdateInfoBean>
        get() = _upgradeData

    /**
     * The next page to request. It is reset to 1 only by getMainInfo() and advanced only when a
     * page brings list items.
     */
    private var mPageNum = 1

    private fun isFirst(): Boolean {
        return mPageNum == 1
    }

    /**
     * True once any content is shown, so a reload of page 1 that is empty or fails reports
     * COMPLETE rather than EMPTY or ERROR.
     */
    private fun isRefresh(): Boolean {
        return _mTopListBean.size > 0 || _mListBean.size > 0
    }

    val loadStatusLiveData = MutableLiveData<LoadStatus>()

    fun upgradeApk() {
        viewModelScope.launch(Dispatchers.Main) {
            val result = withContext(Dispatchers.IO) {
                repository.upgradeApk()
            }
            // Only a Success result reaches observers; any other result emits nothing.
            if (result is ResultBean.Success) {
                _upgradeData.value = result.data
            }
        }
    }

    private fun getMainInfo(pageNum: Int) {
        viewModelScope.launch(Dispatchers.Main) {
            when {
                // The status is chosen from mPageNum at launch, which can differ from pageNum if a
                // refresh reset it meanwhile.
                isFirst() -> loadStatusLiveData.value = LoadStatus.REFRESH
                else -> loadStatusLiveData.value = LoadStatus.LOAD_MORE
            }
            val result = withContext(Dispatchers.IO) {
                repository.getMainBean(pageNum)
            }
            if (result is ResultBean.Success) {
                // A null list and an empty list both count as no data.
                val isBannerSuccess = result.data.mainTopBean?.isNotEmpty() == true
                val isListSuccess = result.data.mainListBean?.isNotEmpty() == true
                // Example: a load-more for page 3 that returns nothing reports COMPLETE, and
                // mPageNum stays at 3.
                if (!isBannerSuccess && !isListSuccess) {
                    when {
                        isFirst() -> when {
                            isRefresh() -> loadStatusLiveData.value = LoadStatus.COMPLETE
                            else -> loadStatusLiveData.value = LoadStatus.EMPTY
                        }
                        else -> loadStatusLiveData.value = LoadStatus.COMPLETE
                    }
                } else {
                    if (isListSuccess) {
                        // Page 1 replaces the list; later pages append. The requested page decides,
                        // so a load-more answered after a refresh reset is not taken as page 1.
                        // The banner is replaced whenever it comes back non-empty, on any page.
                        if (pageNum == 1) _mListBean.clear()
                        _mListBean.addAll(result.data.mainListBean!!)
                        // The page number moves past the page that brought list items, so an
                        // empty or failed page is requested again on the next load-more.
                        mPageNum = pageNum + 1
                        // lastPage is nullable, so only an explicit true adds the footer.
                        if (result.data.lastPage == true) {
                            _mListBean.add(FootNoDataBean())
                        }
                    }
                    if (isBannerSuccess) {
                        _mTopListBean.clear()
                        _mTopListBean.addAll(result.data.mainTopBean!!)
                    }
                    loadStatusLiveData.value = LoadStatus.COMPLETE
                }
                // Emitted on every Success, even an empty one, and only after both lists are
                // updated.
                emitArticleUiState(isBannerSuccess, isListSuccess, result.data.lastPage)
            } else {
                // A failure on page 1 with content shown stays COMPLETE. With nothing shown it
                // gives ERROR, and on later pages it gives ERROR_MORE.
                when {
                    isFirst() ->
                        when{
                            isRefresh() -> loadStatusLiveData.value = LoadStatus.COMPLETE
                            else -> loadStatusLiveData.value = LoadStatus.ERROR
                        }
                    else -> loadStatusLiveData.value = LoadStatus.ERROR_MORE
                }
            }
        }
    }

    fun getMainInfo() {
        mPageNum = 1
        getMainInfo(mPageNum)
    }

    fun getMainInfoMore() {
        getMainInfo(mPageNum)
    }

    private fun emitArticleUiState(
        isBannerSuccess: Boolean?,
        isListSuccess: Boolean?,
        isLastPage: Boolean?
    ) {
        val uiModel = UiModel(isBannerSuccess, isListSuccess, isLastPage)
        _uiState.value =  uiModel
    }

    data class UiModel(
        val isBannerSuccess: Boolean?,
        val isListSuccess: Boolean?,
        val isLastPage: Boolean?
    )
}
