/*
 * Pairs an image URL with a jump value, decoded from JSON through Moshi codegen.
 */
package com.melvira.paper.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MainTopBean(val imageUrl: String?,
                       val jump: String?)
