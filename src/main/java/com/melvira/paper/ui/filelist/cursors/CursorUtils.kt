/*
 * Shared helpers for the document scanner. They format a byte count as MB or KB text and a file's
 * last-modified time as text, and they build the list of supported file types, each pairing its
 * extensions with an icon.
 */
package com.melvira.paper.ui.filelist.cursors

import com.melvira.paper.R
import com.melvira.paper.ui.filelist.bean.FileType
import java.io.File
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date

class CursorUtils {
    companion object {
        val MB = 1024.0 * 1024.0
        val KB = 1024.0
        val PDF = "pdf"
        val DOC = "doc"
        val DOCX = "docx"
        val DOT = "dot"
        val DOTX = "dotx"

        // Sizes below one KB produce an empty description
        fun getNetFileSizeDescription(size: Long): String {
            // One digit is always kept after the point. For example, 1536 bytes gives 1536 / 1024
            // = 1.5, shown as "1.5KB", and 1572864 bytes gives "1.5MB".
            val df = DecimalFormat("###.0")
            val description = StringBuffer()
            val sizeDouble = size.toDouble()
            // The MB test comes first, so a size of one MB or more never falls through to KB.
            if (sizeDouble >= MB) {
                description.append(df.format((sizeDouble / MB)))
                description.append("MB")
            } else if (sizeDouble >= KB) {
                description.append(df.format((sizeDouble / KB)))
                description.append("KB")
            }


            return description.toString()
        }

        fun getFileDate(file: File): String {
            return SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(file.lastModified()))
        }


        /**
         * A new list is built on each call. Its order matters, because lookups take the first type
         * whose extension matches, so PDF is checked before the Word group.
         */
        fun getFileTypes(): ArrayList<FileType> {
            val extensions = arrayOf(PDF)
            val fileType = FileType(PDF, extensions, R.drawable.icon_file_pdf)

            // All four Word-family extensions share a single type keyed "doc" and one icon.
            val docType = FileType(
                DOC, arrayOf(
                    DOC,
                    DOCX,
                    DOT,
                    DOTX
                ), R.drawable.icon_file_word
            )
            return arrayListOf(fileType, docType)
        }
    }
}
