/*
 * Moshi model for a page of CheckBean items, read from the listData key, plus a nullable lastPage
 * flag.
 */
package com.melvira.paper.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CheckListBean(
    @Json(name = "listData")
    val listBean: List<CheckBean>?,
    val lastPage: Boolean?
)
