/*
 * File helpers for the update flow: a path in the shared public Download folder and a plain stream
 * copy.
 */
package com.melvira.paper.update.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * The path of fileName in the public Download folder.
     */
    public static String getDownloadPath(String fileName) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        return new File(dir, fileName).getPath();
    }

    public static void copy(String srcPath, String destPath) throws IOException {
        // Both streams close even when a read or write throws; an existing destination is
        // overwritten, and the IOException goes to the caller.
        try (InputStream in = new FileInputStream(srcPath); OutputStream out = new FileOutputStream(destPath)) {
            byte[] buffer = new byte[8192];
            int read;
            // Writes only the bytes just read, so a short last chunk, e.g. 100 of 8192, is copied
            // without stale buffer bytes.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}
