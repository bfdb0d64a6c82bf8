/*
 * Data class carrying one tip string that defaults to a fixed Chinese message.
 */
package com.melvira.paper.model

data class FootNoDataBean(
    val tip:String = "已显示全部数据"
)
