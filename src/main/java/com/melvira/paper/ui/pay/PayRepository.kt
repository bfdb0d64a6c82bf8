/*
 * Fetches a payment order and then its result from the API, each keyed by a channel and an order
 * id. Each public method runs its private request inside safeApiCall from BaseRepository. The
 * request calls the Retrofit service and hands the response to executeResponse, which turns it
 * into a ResultBean.
 */
package com.melvira.paper.ui.pay

import com.melvira.paper.api.ApiService
import com.melvira.paper.api.RetrofitClient
import com.melvira.paper.model.OrderBean
import com.melvira.paper.model.OrderResutlBean
import com.melvira.paper.model.ResultBean
import com.melvira.paper.repository.BaseRepository

class PayRepository : BaseRepository() {

    /**
     * Returns the order as a ResultBean wrapping an OrderBean, with the request wrapped by
     * safeApiCall.
     */
    suspend fun getOrder(channel: String, orderId: String): ResultBean<OrderBean> {
        return safeApiCall {
            requestOrder(channel, orderId)
        }
    }

    private suspend fun requestOrder(channel: String, orderId: String): ResultBean<OrderBean> {
        val response = RetrofitClient.apiService.requestOrder(channel, orderId)
        return executeResponse(response)
    }

    /**
     * Same pattern as getOrder, but reads the order's result into an OrderResutlBean.
     */
    suspend fun getOrderResult(channel: String, orderId: String): ResultBean<OrderResutlBean> {
        return safeApiCall {
            requestOrderResult(channel, orderId)
        }
    }

    private suspend fun requestOrderResult(
        channel: String,
        orderId: String
    ): ResultBean<OrderResutlBean> {
        val response = RetrofitClient.apiService.requestOrderResult(channel, orderId)
        return executeResponse(response)
    }

}
