/*
 * Pairs a title with a jump value, decoded from JSON by Moshi codegen.
 */
package com.melvira.paper.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MainListTitleBean(val title: String?,
                             val jump: String?)
