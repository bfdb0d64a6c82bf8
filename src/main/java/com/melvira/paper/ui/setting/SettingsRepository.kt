/*
 * Fetches person info from the API service: getPersonInfo wraps the request in the inherited
 * safeApiCall, which hands the service's result to executeResponse to yield a ResultBean.
 */
package com.melvira.paper.ui.setting

import com.melvira.paper.api.RetrofitClient
import com.melvira.paper.model.PersonInfo
import com.melvira.paper.model.ResultBean
import com.melvira.paper.repository.BaseRepository

class SettingsRepository : BaseRepository() {

    suspend fun getPersonInfo(): ResultBean<PersonInfo> {
        return safeApiCall { requestPersonInfo() }
    }

    private suspend fun requestPersonInfo(): ResultBean<PersonInfo> {
        return executeResponse(RetrofitClient.apiService.getPersonInfo())
    }

}
