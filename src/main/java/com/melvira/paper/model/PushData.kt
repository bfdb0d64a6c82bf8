/*
 * Plain holder where only msg is required; other fields default to null or 0.
 */
package com.melvira.paper.model

data class PushData(
        val data: String? = null,
        val msg: String,
        val title: String? = null,
        val type: Int = 0
)
