/*
 * Moshi model pairing an orderId with a state string, both nullable.
 */
package com.melvira.paper.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OrderResutlBean(
        val orderId: String?,
        val state: String?
)
