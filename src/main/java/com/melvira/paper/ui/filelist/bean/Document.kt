package com.melvira.paper.ui.filelist.bean

/**
 * A document found on the device; two with the same id are the same document.
 */
class Document(val id: Int, val title: String?, val path: String) {
    var createTime: String = ""
    lateinit var fileType: FileType
    var mimeType: String = ""
    var size: String = ""

    override fun equals(other: Any?): Boolean = other is Document && other.id == id

    override fun hashCode(): Int = id
}
