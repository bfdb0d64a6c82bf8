/*
 * Fetches one page of order history for a given status from the shared API service. safeApiCall
 * wraps the request, and executeResponse turns the raw response into a ResultBean.
 */
package com.melvira.paper.ui.orderhistory

import com.melvira.paper.api.RetrofitClient
import com.melvira.paper.model.OrderHistoryListBean
import com.melvira.paper.model.ResultBean
import com.melvira.paper.repository.BaseRepository

class OrderHistoryRepository : BaseRepository() {
    suspend fun getOrderResult(pageNum: Int,status:Int): ResultBean<OrderHistoryListBean> {
        return safeApiCall(call = { requestOrderHistory(pageNum,status) })
    }

    private suspend fun requestOrderHistory(pageNum: Int,status: Int): ResultBean<OrderHistoryListBean> {
        return executeResponse (RetrofitClient.apiService.getOrderHistory(pageNum,status))
    }
}
