/*
 * Moshi model for a profile response; the @Json annotations bind the serviceData, userInfo and
 * listData keys, and each is left null when absent.
 */
package com.melvira.paper.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PersonInfo(
        @Json(name = "serviceData")
         val serviceData: List<ServiceDetail>?,
        @Json(name = "userInfo")
         val userInfo: UserInfo?,
        @Json(name = "listData")
         val listData: List<SettingsDataDetail>?
)
