/*
 * Moshi model; access_token fills accessToken, and both non-null fields must be present.
 */
package com.melvira.paper.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class QQLoginResp(
        @Json(name = "access_token")
        val accessToken: String,
        val openid: String
)
