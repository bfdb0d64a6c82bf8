/*
 * Fetches pages of the modify list and sends reports through the shared Retrofit API service. Each
 * public suspend method passes a private request lambda to the inherited safeApiCall, and each
 * request turns its raw response into a ResultBean through executeResponse.
 */
package com.melvira.paper.ui.modifylist

import com.melvira.paper.api.RetrofitClient
import com.melvira.paper.model.ModifyListBean
import com.melvira.paper.model.ResultBean
import com.melvira.paper.repository.BaseRepository

class ModifyListRepository : BaseRepository() {
    suspend fun getResult(pageNum: Int): ResultBean<ModifyListBean> {
        return safeApiCall(call = { requestResult(pageNum) })
    }

    private suspend fun requestResult(pageNum: Int): ResultBean<ModifyListBean> {
        val response = RetrofitClient.apiService.getModifyList(pageNum)
        return executeResponse(response)

    }

    /**
     * Email and orderId go to the API unchanged, with no validation in this class.
     */
    suspend fun sendReport(email: String, orderId: String): ResultBean<String> {
        return safeApiCall(call = { requestSendReport(email, orderId) })
    }

    private suspend fun requestSendReport(email: String, orderId: String): ResultBean<String> {
        val response = RetrofitClient.apiService.sendReport(email, orderId)
        return executeResponse(response)

    }
}
