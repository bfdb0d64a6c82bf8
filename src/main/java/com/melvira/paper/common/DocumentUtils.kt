package com.melvira.paper.common

import android.os.Environment
import com.melvira.paper.App
import com.melvira.paper.Constant
import java.io.File
import java.util.Locale

/**
 * The document type (Constant.DOCUMENT_TYPE_*) of a path or URL by its suffix, null if unknown.
 */
fun getDocumentType(path: String): String? {
    val name = path.substringBefore('?').toLowerCase(Locale.ROOT)
    return listOf(
        Constant.DOCUMENT_TYPE_DOCX, Constant.DOCUMENT_TYPE_DOC,
        Constant.DOCUMENT_TYPE_PDF, Constant.DOCUMENT_TYPE_TXT
    ).firstOrNull { name.endsWith(it) }
}

/**
 * Where a downloaded document is kept: the app's download folder.
 */
fun getDownloadFilePath(fileName: String, type: String): String {
    val dir = App.CONTEXT.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: App.CONTEXT.filesDir
    return File(dir, if (fileName.endsWith(type)) fileName else fileName + type).absolutePath
}

fun createTempDownloadFile(filePath: String): File {
    val file = File(filePath)
    file.parentFile?.mkdirs()
    if (!file.exists()) {
        file.createNewFile()
    }
    return file
}
