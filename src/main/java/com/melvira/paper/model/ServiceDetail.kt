package com.melvira.paper.model

/**
 * All fields nullable, so absent JSON keys parse as null rather than failing.
 */
data class ServiceDetail(val title: String?, val titleColor: String?, val icon: String?,
                         val jump: String?, val redPoint: String?)
/*
* "title": "全文复写检测",
        "title_color": "FF9800",
        "jump": "/api/v1/detect/fulltext",
        "red_point": "0"
* */
