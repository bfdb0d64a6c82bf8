package com.melvira.paper.common;

import android.net.Uri;

public class UriUtil {
    /**
     * Null or unparsable text gives null.
     */
    public static Uri parseUri(String uri) {
        return com.facebook.common.util.UriUtil.parseUriOrNull(uri);
    }
}
