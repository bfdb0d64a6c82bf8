/*
 * Computes a file's MD5 as an RxJava Observable, so the hashing runs on whatever scheduler the
 * subscriber chooses.
 */
package com.melvira.paper.update.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

import io.reactivex.Observable;

public class MD5Util {

    /**
     * Lower-case hex MD5 of the file's bytes, read when subscribed.
     */
    public static Observable<String> getMd5ByFileObservable(final File file) {
        // fromCallable defers the read to subscription and sends a missing file or an IOException
        // to onError instead of throwing.
        return Observable.fromCallable(() -> {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            try (InputStream in = new FileInputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    digest.update(buffer, 0, read);
                }
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02x keeps leading zeros, so each of the 16 digest bytes gives two hex digits
                // and the result is always 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        });
    }
}
