/*
 * Loads a reduce record for an order id through the repository and publishes it on LiveData with a
 * refresh, complete or error status for the UI to observe. A bean can also be set directly, which
 * also marks loading complete.
 */
package com.melvira.paper.ui.reduce

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.melvira.paper.LoadStatus
import com.melvira.paper.model.ReduceBean
import com.melvira.paper.model.ResultBean
import com.melvira.paper.ui.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ReduceViewModel(private val repository: ReduceRepository) : BaseViewModel() {

    val loadStatusLiveData = MutableLiveData<LoadStatus>()
    val dataBeanLiveData = MutableLiveData<ReduceBean>()


    // Handle UI state events

    private val _uiState = MutableLiveData<UiModel>()

    data class UiModel(

        val isListSuccess: Boolean?,

        val isLastPage: Boolean?

    )

    val uiState : MutableLiveData<UiModel>
        get() = _uiState


    fun getData(orderId: String) {
        // Runs on Main so LiveData values can be set directly. Only the repository call moves to
        // IO, and the job ends when the view model is cleared.
        viewModelScope.launch(Dispatchers.Main) {
            // 设置刷新数据的状态
            loadStatusLiveData.value = LoadStatus.REFRESH
            //在IO线程获取结果
            val result = withContext(Dispatchers.IO) {
                repository.getResult(orderId)
            }

            when (result) {
                is ResultBean.Success -> {
                    // The bean is set before COMPLETE, so an observer reacting to completion
                    // already sees the new data.
                    dataBeanLiveData.value = result.data
                    loadStatusLiveData.value = LoadStatus.COMPLETE
                }
                else -> {
                    // Any non-Success result maps to ERROR and leaves the previous bean in place.
                    loadStatusLiveData.value = LoadStatus.ERROR
                }
            }
        }
    }

    fun setReduceBean(reduceBean: ReduceBean) {
        dataBeanLiveData.value = reduceBean
        loadStatusLiveData.value = LoadStatus.COMPLETE
    }

    private fun emitArticleUiState(isListSuccess: Boolean?, isLastPage: Boolean?) {

        val uiModel = UiModel(isListSuccess, isLastPage)

        _uiState.value = uiModel

    }

}
