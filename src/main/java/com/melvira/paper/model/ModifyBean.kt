/*
 * Holds one modify-list entry decoded by Moshi; it has the same nullable fields as
 * MainListOrderBean plus realpay.
 */
package com.melvira.paper.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ModifyBean(val jump: String?,
                      val author: String?,
                      val createTime: String?,
                      val orderId: String?,
                      val realpay: String?,
                      val status: String?,
                      val title: String?,
                      val type: String?)
