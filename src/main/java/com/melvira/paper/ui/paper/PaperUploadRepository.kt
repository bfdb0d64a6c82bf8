/*
 * Sends a paper's file and text fields to the server through the shared Retrofit service,
 * returning each reply as a ResultBean. Every public method runs its request inside safeApiCall
 * and converts the raw response with executeResponse, both inherited from BaseRepository.
 */
package com.melvira.paper.ui.paper

import com.melvira.paper.api.RetrofitClient
import com.melvira.paper.model.ReduceBean
import com.melvira.paper.model.ResultBean
import com.melvira.paper.model.SubmitPaperBean
import com.melvira.paper.model.UploadFileBean
import com.melvira.paper.repository.BaseRepository
import okhttp3.MultipartBody

class PaperUploadRepository : BaseRepository() {

    /**
     * Delegates to requestUploadFile, so the upload call and its conversion both run inside
     * safeApiCall.
     */
    suspend fun getUploadFile(file: MultipartBody.Part): ResultBean<UploadFileBean> =
        safeApiCall {
            requestUploadFile(file)
        }

    suspend fun getSubmitPaper(
        title: String, author: String, content: String, fileId: String
    ): ResultBean<SubmitPaperBean> = safeApiCall {
        val response =
            RetrofitClient.apiService.submitPaperByCheck(title, author, content, fileId)
        executeResponse(response)
    }

    private suspend fun requestUploadFile(file: MultipartBody.Part): ResultBean<UploadFileBean> {
        return executeResponse(
            RetrofitClient.apiService.uploadFile(file)
        )

    }

    /**
     * Takes the same four fields as getSubmitPaper but calls the reduce endpoint and yields a
     * ReduceBean.
     */
    suspend fun getSubmitPaperByReduce(
        title: String, author: String, content: String, fileId: String
    ): ResultBean<ReduceBean> = safeApiCall {
        val response =
            RetrofitClient.apiService.submitPaperByReduce(title, author, content, fileId)
        executeResponse(response)
    }

}
