/*
 * Moshi model whose adapter reads JSON keys topData and listData into the mainTopBean and
 * mainListBean lists; all three fields are nullable.
 */
package com.melvira.paper.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MainBean(
    @Json(name = "topData")
    val mainTopBean: List<MainTopBean>?,
    @Json(name = "listData")
    val mainListBean: List<MainListBean>?,
    @Json(name = "lastPage")
    val lastPage: Boolean?
)
