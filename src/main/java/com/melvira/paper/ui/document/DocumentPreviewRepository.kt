/*
 * Wraps the two network steps behind the preview. Fetching an order's download info runs through
 * safeApiCall and executeResponse into a ResultBean. Downloading streams the url's body into a
 * temp file made from the given path, reporting progress through the listener via the base
 * downloadFile.
 */
package com.melvira.paper.ui.document

import com.melvira.paper.api.RetrofitClient
import com.melvira.paper.common.createTempDownloadFile
import com.melvira.paper.model.ReduceTempData
import com.melvira.paper.model.ResultBean
import com.melvira.paper.repository.BaseRepository
import com.melvira.paper.repository.DownloadListener

class DocumentPreviewRepository : BaseRepository() {

    /**
     * 获取下载地址信息
     */
    suspend fun getDownloadUrl(orderId: String): ResultBean<ReduceTempData> = safeApiCall {
        val response = RetrofitClient.apiService.getDownloadUrl(orderId)
        executeResponse(response)
    }

    /**
     * 下载文件
     */
    suspend fun downloadDocument(filePath: String, url: String, listener: DownloadListener) {
        val tempFile = createTempDownloadFile(filePath)
        val call = RetrofitClient.apiService.downloadFile(url)
        downloadFile(tempFile, call, listener)
    }

}
