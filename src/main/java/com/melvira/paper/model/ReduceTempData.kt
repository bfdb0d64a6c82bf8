/*
 * Moshi generates a JSON adapter for this record of state, title and URL.
 */
package com.melvira.paper.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReduceTempData(val state: Int, val title: String, val url: String)
