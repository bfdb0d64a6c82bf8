/*
 * Loads home-page data and checks for app updates. Each call runs inside BaseRepository's
 * safeApiCall and executeResponse, so callers always receive a ResultBean.
 */
package com.melvira.paper.ui.home

import com.melvira.paper.BuildConfig
import com.melvira.paper.api.RetrofitClient
import com.melvira.paper.model.MainBean
import com.melvira.paper.model.ResultBean
import com.melvira.paper.model.UpdateInfoBean
import com.melvira.paper.repository.BaseRepository

class HomeRepository : BaseRepository() {
    suspend fun getMainBean(pageNum: Int): ResultBean<MainBean> {
        return safeApiCall {
            requestMainBean(pageNum)
        }
    }

     suspend fun upgradeApk(): ResultBean<UpdateInfoBean> {
        return safeApiCall {
            executeResponse(
                RetrofitClient.apiService.upgradeApk(
                    "android",
                    BuildConfig.VERSION_NAME.replace("-debug", "")
                )
            )
        }
    }

    /**
     * Raw page request, kept separate so getMainBean can wrap it in safeApiCall.
     */
    private suspend fun requestMainBean(pageNum: Int): ResultBean<MainBean> =
            executeResponse(RetrofitClient.apiService.getHomeInfo(pageNum))
}
