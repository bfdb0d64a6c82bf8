/*
 * Moshi model for an order history page; the JSON key listData fills listBean, alongside lastPage.
 */
package com.melvira.paper.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OrderHistoryListBean(
        @Json(name = "listData")
        val listBean: List<OrderHistoryBean>?,
        val lastPage: Boolean?
)
