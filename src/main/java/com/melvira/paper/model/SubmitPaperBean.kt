package com.melvira.paper.model

import android.os.Parcelable

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.android.parcel.Parcelize

/**
 * JSON key "payed" maps to paid; amounts stay strings, so callers parse them.
 */
@JsonClass(generateAdapter = true)
@Parcelize
data class SubmitPaperBean(
        @Json(name = "payed")
        val paid: Boolean?,
        val author: String?,
        val title: String?,
        val orderId: String?,
        val orderDesc: String?,
        val payAmount: String?,
        val costAmount: String?,
        val type: String?,
        val unit: String?): Parcelable
