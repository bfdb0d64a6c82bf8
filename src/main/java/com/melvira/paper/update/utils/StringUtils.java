package com.melvira.paper.update.utils;

import android.os.Build;
import android.text.Html;

public class StringUtils {
    /**
     * The text of an HTML fragment, with its markup (e.g. &lt;br&gt;) applied.
     */
    public static CharSequence getStrFromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }
}
