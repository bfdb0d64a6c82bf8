/*
 * Generic response wrapper; covariant out T lets BaseResponse<Sub> stand in for
 * BaseResponse<Super>.
 */
package com.melvira.paper.model

data class BaseResponse<out T>(
    val code: Int,
    val msg: String,
    val data: T,
    val success:Boolean?
)
