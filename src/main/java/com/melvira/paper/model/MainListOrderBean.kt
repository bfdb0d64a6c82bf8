/*
 * Holds one order row of a list, decoded from JSON by a Moshi-generated adapter; every field is
 * nullable, so a missing key gives null.
 */
package com.melvira.paper.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MainListOrderBean(val type: String?,
                             val status: String?,
                             val orderId: String?,
                             val title: String?,
                             val author: String?,
                             val createTime: String?,
                             val jump: String?)
