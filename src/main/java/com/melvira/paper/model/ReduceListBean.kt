/*
 * Holds an optional title and content pair, plus a text-color flag that defaults to false.
 */
package com.melvira.paper.model

data class ReduceListBean(val title: String?, val content: String?, val changeTxtColor: Boolean? = false)
