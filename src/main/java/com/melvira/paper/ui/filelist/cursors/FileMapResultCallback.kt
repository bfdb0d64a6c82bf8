/*
 * Contract for receiving a finished list of scanned documents.
 */
package com.melvira.paper.ui.filelist.cursors

import com.melvira.paper.ui.filelist.bean.Document

interface FileMapResultCallback {
    fun onResultCallback(files:List<Document>)
}
