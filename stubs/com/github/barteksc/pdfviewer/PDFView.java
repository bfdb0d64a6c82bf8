/*
 * Stand-in for AndroidPdfViewer's PDFView (com.github.barteksc.pdfviewer): its pdfium renderer is
 * native code that can't load here. It opens the file it is given off the main thread, counts the
 * pages from the PDF's page objects, draws one numbered sheet per page, and calls the load,
 * page-change and error listeners as the viewer does.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int pageCount;
    private int spacing;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(14 * getResources().getDisplayMetrics().density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public void recycle() {
        pageCount = 0;
        invalidate();
    }

    public int getPageCount() {
        return pageCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - 2f * spacing, height = width * 1.414f;
        for (int i = 0; i < pageCount; i++) {
            float top = spacing + i * (height + spacing);
            paint.setColor(Color.WHITE);
            canvas.drawRect(spacing, top, spacing + width, top + height, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawText((i + 1) + " / " + pageCount, spacing + width / 2, top + height / 2, paint);
        }
    }

    public class Configurator {
        private final File file;
        private int defaultPage;
        private OnLoadCompleteListener onLoad;
        private OnPageChangeListener onPageChange;
        private OnPageErrorListener onPageError;

        Configurator(File file) {
            this.file = file;
        }

        /**
         * The page is only handed to the page-change listener after loading in this stub, clamped
         * to the last page, unlike AndroidPdfViewer, which also opens the document at that page.
         */
        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoad = listener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            onPageChange = listener;
            return this;
        }

        public Configurator onPageError(OnPageErrorListener listener) {
            onPageError = listener;
            return this;
        }

        /**
         * The flag is ignored in this stub, unlike AndroidPdfViewer, which draws the PDF's
         * annotations when it is true.
         */
        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        /**
         * The handle is ignored in this stub, unlike AndroidPdfViewer, which attaches it to the
         * view for dragging through the pages.
         */
        public Configurator scrollHandle(ScrollHandle handle) {
            return this;
        }

        public Configurator spacing(int dp) {
            spacing = (int) (dp * getResources().getDisplayMetrics().density);
            return this;
        }

        public void load() {
            Handler main = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                try {
                    String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
                    if (!text.startsWith("%PDF")) throw new IOException("not a PDF file: " + file);
                    int pages = 0;
                    for (Matcher m = PAGE.matcher(text); m.find(); ) pages++;
                    if (pages == 0) throw new IOException("no pages in " + file);
                    final int count = pages;
                    main.post(() -> {
                        pageCount = count;
                        requestLayout();
                        invalidate();
                        if (onLoad != null) onLoad.loadComplete(count);
                        if (onPageChange != null) onPageChange.onPageChanged(Math.min(defaultPage, count - 1), count);
                    });
                } catch (IOException e) {
                    main.post(() -> {
                        if (onPageError != null) onPageError.onPageError(0, e);
                    });
                }
            }).start();
        }
    }
}
