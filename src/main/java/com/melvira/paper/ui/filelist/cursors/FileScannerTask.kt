/*
 * Finds Word-family documents in the external MediaStore files table under a path prefix and turns
 * each row into a Document. getFileListData builds the LIKE selection, runs the query newest-first
 * and hands the cursor to getDocumentFromCursor. That method keeps only rows whose path is
 * non-null, matches a known file type and names an existing regular file. getFileType chooses the
 * type by extension suffix.
 */
package com.melvira.paper.ui.filelist.cursors

import android.content.ContentResolver
import android.database.Cursor
import android.provider.MediaStore
import android.text.TextUtils
import com.melvira.paper.ui.filelist.bean.Document
import com.melvira.paper.ui.filelist.bean.FileType
import java.io.File

class FileScannerTask {

    /**
     * The cursor's columns are read back by name through getColumnIndexOrThrow, so each one read
     * below must stay listed here.
     */
    private val DOC_PROJECTION = arrayOf(
        MediaStore.Files.FileColumns._ID,
        MediaStore.Files.FileColumns.DATA,
        MediaStore.Files.FileColumns.MIME_TYPE,
        MediaStore.Files.FileColumns.SIZE,
        MediaStore.Files.FileColumns.DATE_MODIFIED,
        MediaStore.Files.FileColumns.TITLE
    )

    fun getFileListData(path: String?, contentResolver: ContentResolver?): List<Document> {
        // A null path becomes empty, so the first pattern is "%" and matches every location.
        var path = path ?: ""
        //查询数据库
        var docList = ArrayList<Document>()
        var cursor: Cursor? = null
        // The first argument is a prefix match and the rest are suffix matches. For example, path
        // "/sdcard/Download" gives "/sdcard/Download%" together with "%.doc", "%.docx", "%.dot"
        // and "%.dotx". PDF files are not selected by this query.
        val selectionArgs = arrayOf("$path%", "%.${CursorUtils.DOC}","%.${CursorUtils.DOCX}",
            "%.${CursorUtils.DOT}","%.${CursorUtils.DOTX}")
         if (contentResolver != null) {
             cursor = contentResolver.query(
                MediaStore.Files.getContentUri("external"),
                DOC_PROJECTION,
                "_data like ? and (_data like ? or _data like ? or _data like ? or _data like ? )",
                selectionArgs, //定义文档数据库的where
                "date_modified DESC"//排序
            )
        }
        // With no resolver, or a null cursor from the query, the empty list is returned. Otherwise
        // the cursor is closed once all its rows are read.
        cursor?.let {
            docList = getDocumentFromCursor(it)
            it.close()
        }
        return docList
    }

    private fun getDocumentFromCursor(cursor: Cursor): ArrayList<Document> {
        val docs = ArrayList<Document>()
        while (cursor.moveToNext()) {
            val id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID))
            val path =
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA))
            val title =
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE))

            if (path != null) {
                // The type list is rebuilt for each row.
                val fileTypes = CursorUtils.getFileTypes()
                val fileType = getFileType(fileTypes, path)
                val file = File(path)
                // Rows whose file has been deleted or is a directory are skipped, even though the
                // index still lists them.
                if (fileType == null || file.isDirectory || !file.exists()) continue
                val doc = Document(id, title, path)
                doc.createTime = CursorUtils.getFileDate(file)
                doc.fileType = fileType
                val mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE))
                // A missing or empty MIME type is stored as an empty string rather than null.
                if (mimeType !=null && !TextUtils.isEmpty(mimeType)) {
                    doc.mimeType = mimeType
                } else {
                    doc.mimeType = ""
                }
                val size =
                    cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE))
                doc.size =
                    CursorUtils.getNetFileSizeDescription(size)

                // Duplicates are judged by Document's own equality, and the first occurrence in
                // date order is kept.
                if (!docs.contains(doc)) {
                    docs.add(doc)
                }
            }

        }
        return docs;
    }

    /**
     * Type lists are scanned in order and the first extension that ends the path wins. A null path
     * throws here, but callers pass only non-null paths.
     */
    private fun getFileType(fileTypes: ArrayList<FileType>, path: String?): FileType? {
        val size = fileTypes.size
        for (i in 0 until size) {
            val extensions = fileTypes[i].extensions
            for (type in extensions) {
                if (path!!.endsWith(type)) {
                    return fileTypes[i]
                }
            }
        }
        return null
    }
}
