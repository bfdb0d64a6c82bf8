/*
 * Wraps one page of ModifyBean entries, read from the JSON key listData, with a lastPage flag.
 */
package com.melvira.paper.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ModifyListBean(@Json(name = "listData") val listBean: List<ModifyBean>?,
                          val lastPage: Boolean?)
