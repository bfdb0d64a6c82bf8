/*
 * Sends feedback through the shared API service and reduces the outcome to a Boolean.
 */
package com.melvira.paper.ui.feedback

import com.melvira.paper.REQUEST_SUCCESS
import com.melvira.paper.api.RetrofitClient
import com.melvira.paper.repository.BaseRepository

class FeedbackRepository : BaseRepository() {

    suspend fun submitFeedback(content: String, contact: String): Boolean {
        return try {
            val response = RetrofitClient.apiService.submitFeedback(content, contact)
            // True only when the response code equals REQUEST_SUCCESS. Any thrown exception is
            // printed and becomes false, so callers never see it.
            response.code == REQUEST_SUCCESS
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
