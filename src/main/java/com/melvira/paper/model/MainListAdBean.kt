/*
 * Moshi model with nullable imageUrl and jump strings, null when absent.
 */
package com.melvira.paper.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MainListAdBean(
    val imageUrl:String?,
    val jump:String?
)
