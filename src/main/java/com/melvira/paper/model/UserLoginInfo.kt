/*
 * Login result holding the newborn flag, ppu string and user record.
 */
package com.melvira.paper.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserLoginInfo(var newborn: Boolean?, var ppu: String?, var user: User?)
