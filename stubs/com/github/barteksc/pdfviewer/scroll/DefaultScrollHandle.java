/* Stand-in for the AndroidPdfViewer library, whose pdfium renderer can't load here (see PDFView.java). */
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;

public class DefaultScrollHandle implements ScrollHandle {
    public DefaultScrollHandle(Context context) {
    }
}
