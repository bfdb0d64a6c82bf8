/*
 * Profile details decoded from JSON, where the constructor defaults count, vipFlag and reduce to
 * 0.
 */
package com.melvira.paper.model

import com.squareup.moshi.Json

data class UserInfo(
        // 头像
        @Json(name = "avatar")
        val avatar: String?,

        // 已过审次数
        @Json(name = "count")
        val count: Int = 0,

        // 性别
        @Json(name = "gender")
        val gender: String?,

        // 昵称
        @Json(name = "name")
        val name: String?,

        // 手机号
        @Json(name = "phonenumber")
        val phonenumber: String?,

        // 会员专线编号
        @Json(name = "number")
        val vipFlag: Int = 0,

        // 折扣
        @Json(name = "reduce")
        val reduce: Int = 0
)
