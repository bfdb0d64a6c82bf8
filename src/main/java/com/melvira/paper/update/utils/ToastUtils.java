/*
 * Update-code toast helper that delegates to ToastUtil.show.
 */
package com.melvira.paper.update.utils;

import app.util.ToastUtil;

public class ToastUtils {
    public static void toast(String message) {
        ToastUtil.show(message);
    }
}
