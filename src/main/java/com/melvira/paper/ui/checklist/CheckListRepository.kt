/*
 * Fetches one page of check records. getResult wraps requestResult in safeApiCall, and
 * requestResult hands the API response to executeResponse to get a ResultBean.
 */
package com.melvira.paper.ui.checklist

import com.melvira.paper.api.RetrofitClient
import com.melvira.paper.model.CheckListBean
import com.melvira.paper.model.ResultBean
import com.melvira.paper.repository.BaseRepository

class CheckListRepository: BaseRepository() {
    /**
     * pageNum goes unchanged to the service's getCheckList.
     */
    suspend fun getResult(pageNum: Int): ResultBean<CheckListBean> {
        return safeApiCall { requestResult(pageNum) }
    }


    /**
     * 检测记录
     */
    suspend fun requestResult(
        pageNum: Int,
    ): ResultBean<CheckListBean> {
        return executeResponse(
            RetrofitClient.apiService
                .getCheckList(
                   pageNum
                )
        )
    }
}
