/* Stand-in for the AndroidPdfViewer library, whose pdfium renderer can't load here (see PDFView.java). */
package com.github.barteksc.pdfviewer.listener;

public interface OnPageErrorListener {
    void onPageError(int page, Throwable t);
}
