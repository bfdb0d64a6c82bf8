/*
 * Moshi model combining a type string with four optional nested beans, each mutable and null by
 * default.
 */
package com.melvira.paper.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MainListBean(
    var type: String? = null,
    var mainListCheckBean: MainListCheckBean? = null,
    var mainListAdBean: MainListAdBean? = null,
    var mainListTitleBean: MainListTitleBean? = null,
    var mainListOrderBean: MainListOrderBean? = null
)
