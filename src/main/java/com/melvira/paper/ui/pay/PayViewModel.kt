/*
 * Drives a payment screen by fetching an order and then its payment result. Each request method
 * launches a coroutine on the main thread, shows loading, runs the repository call on the IO
 * dispatcher, then hides loading. On success it publishes the data to that request's own LiveData.
 * Other results are dropped with no message, so observers watch uiState for loading and the two
 * data streams for results.
 */
package com.melvira.paper.ui.pay

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.melvira.paper.model.OrderBean
import com.melvira.paper.model.OrderResutlBean
import com.melvira.paper.model.ResultBean
import com.melvira.paper.ui.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Description:支付buy
 * @constructor PayViewModel
 */
class PayViewModel(private val repository: PayRepository)  : BaseViewModel() {

    /**
     * Each emit replaces the whole UiModel, so any field not passed falls back to null or false.
     */
    private val _uiState = MutableLiveData<UiModel>()
    val uiState: LiveData<UiModel>
        get() = _uiState

    private val _mPayLiveData = MutableLiveData<OrderBean>()
    val payLiveData: LiveData<OrderBean>
        get() = _mPayLiveData

    private val _mPayResultLiveData = MutableLiveData<OrderResutlBean>()
    val payResultLiveData: LiveData<OrderResutlBean>
        get() = _mPayResultLiveData

    /**
     * 获取订单id
     * @param channel String
     * @param orderId String
     */
    fun getOrderId(channel:String,orderId:String){
        viewModelScope.launch(Dispatchers.Main) {
            emitArticleUiState(showLoading = true)
            // Only the repository call leaves the main thread; the LiveData value writes below
            // rely on the Main dispatcher the coroutine was launched on.
            val result = withContext(Dispatchers.IO){ repository.getOrder(channel,orderId) }
            // Runs before the result is checked, so loading is hidden on both success and failure.
            emitArticleUiState()
            // A non-success result leaves payLiveData unchanged, so observers get no callback.
            when (result) {
                is ResultBean.Success -> {
                    _mPayLiveData.value = result.data
                }
                else -> {}
            }
        }
    }

    /**
     * 获取支付结果
     * @param channel String
     * @param orderId String
     */
    fun getOrderResult(channel:String,orderId:String){
        viewModelScope.launch(Dispatchers.Main) {
            emitArticleUiState(showLoading = true)
            val result = withContext(Dispatchers.IO){ repository.getOrderResult(channel,orderId) }
            emitArticleUiState()
            when (result) {
                is ResultBean.Success -> {
                    _mPayResultLiveData.value = result.data
                }
                else -> {}
            }
        }
    }



    private fun emitArticleUiState(
        showPaperState:Boolean?=null,
        loadingMsg:String?=null,
        showLoading:Boolean=false,
        showMsg:String?=null,
        showSelectBtn:Boolean?=null,
        showSubmitBtn:Boolean?=null,
        showCheckBtn:Boolean?=null


    ){
        val uiModel= UiModel(showPaperState,loadingMsg,showLoading,showMsg,showSelectBtn,showSubmitBtn,showCheckBtn)
        _uiState.value = uiModel
    }

    /**
     * Only showLoading is non-nullable; both request methods leave every other field null.
     */
    data class UiModel(
        val showPaperState:Boolean?,
        val loadingMsg: String?,
        val showLoading: Boolean,
        val showMsg: String?,
        val showSelectBtn: Boolean?,
        val showSubmitBtn: Boolean?,
        val showCheckBtn: Boolean?

    )
}
