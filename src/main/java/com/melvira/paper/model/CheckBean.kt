/*
 * Moshi generates an adapter for one JSON record; every field is a nullable String, so absent keys
 * decode as null.
 */
package com.melvira.paper.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CheckBean(
    val jump: String?,
    val author: String?,
    val createTime: String?,
    val orderId: String?,
    val realpay: String?,
    val status: String?,
    val title: String?,
    val type: String?
)
