/*
 * Plain Serializable holder, not a data class, so equality is by identity.
 */
package com.melvira.paper.model

import java.io.Serializable

class FileListBean(
    val title: String,
    val icon:Int,
    val path:String,
    val source:String
):Serializable
