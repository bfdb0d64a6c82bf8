package com.melvira.paper.ui.filelist.bean

import androidx.annotation.DrawableRes

/**
 * A kind of document: the path suffixes it covers and its icon.
 */
class FileType(val title: String, val extensions: Array<String>, @DrawableRes val drawable: Int)
