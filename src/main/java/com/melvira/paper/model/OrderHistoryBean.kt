/*
 * Moshi model for one order history entry; every field is nullable, and the nested reduceOrder and
 * checkOrder objects are decoded by their own adapters.
 */
package com.melvira.paper.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OrderHistoryBean(
        val jump: String?,
        val author: String?,
        val createTime: String?,
        val orderId: String?,
        val realpay: String?,
        val status: Int?,
        val title: String?,
        val type: String?,
        val typeColor: String?,
        val reduceOrder: ReduceBean?,
        val checkOrder: SubmitPaperBean?
)
