package com.melvira.paper.model

/**
 * Fields are nullable; titleColor holds a hex colour string without a leading hash.
 */
data class SettingsDataDetail(val title: String?, val titleColor: String?, val image: String?,
                              val jump: String?)
/*"id": "1",
        "title": "联系我们",
        "title_color": "414254",
        "jump": "/contact/index"*/
