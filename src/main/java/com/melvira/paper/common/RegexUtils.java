/*
 * Removes unwanted characters from strings with regular expressions; a null input throws, since
 * replaceAll is called on it directly.
 */
package com.melvira.paper.common;

/**
 * 正则表达式
 */
public class RegexUtils {

    //不能包含特殊字符和空格
    private static final String LEFT_RULE = "[^(a-zA-Z0-9\\u4e00-\\u9fa5.\\-_)]";

    private static final String regex = "[^\\u4e00-\\u9fa5A-Za-z0-9~·`！!@#￥$%^…&*（()）\\-—_=+【\\[\\]】｛{}｝|、\\\\；;：:‘\'“”\"，,《<。.》>/？?]";

    public static String filterErrorWords(String words) {
        // Parentheses inside the class are literal, so '(' and ')' survive along with letters,
        // digits, CJK ideographs, '.', '-' and '_'.
        return words.replaceAll(LEFT_RULE, "");
    }

    public static String filterBlankWords(String words) {
        return words.replaceAll("\\s", "");
    }
}
