/*
 * Moshi model holding only a nullable jump string read from JSON.
 */
package com.melvira.paper.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MainListCheckBean(
    val jump:String?
)
