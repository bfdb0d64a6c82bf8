/*
 * Moshi JSON model for an uploaded file's title, author and file id.
 */
package com.melvira.paper.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UploadFileBean(
        val title: String?,
        val author: String?,
        val fileId: String?)
