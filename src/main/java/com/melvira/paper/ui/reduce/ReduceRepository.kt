/*
 * Loads a reduce order's details by order id from the API, running the request inside safeApiCall
 * and passing the response through executeResponse.
 */
package com.melvira.paper.ui.reduce

import com.melvira.paper.api.RetrofitClient
import com.melvira.paper.model.ReduceBean
import com.melvira.paper.model.ResultBean
import com.melvira.paper.repository.BaseRepository

class ReduceRepository : BaseRepository() {

    suspend fun getResult(orderId: String): ResultBean<ReduceBean> {
        return safeApiCall {
            requestResult(orderId)
        }
    }

    private suspend fun requestResult(orderId: String): ResultBean<ReduceBean> {
        val data = RetrofitClient.apiService.getReduceInfo(orderId)
        return executeResponse(data)
    }
}
