/*
 * Keeps at most one loading dialog in a static field. A dialog still showing is replaced when a
 * new one is requested, and the field is cleared when the dialog is hidden. keepShowing is set by
 * showLoadingPersistent and reset by hideLoading.
 */
package app.util;

import android.content.Context;

import app.ui.widget.LoadingDialog;

public class LoadingHelper {

    public static LoadingDialog loadingDialog;
    public static boolean keepShowing;

    public static void showLoading(Context context) {
        showLoadingWithMessage(context, "正在加载...");
    }

    public static void showLoadingPersistent(Context context, boolean show) {
        keepShowing = show;
        showLoadingWithMessage(context, "正在加载...");
    }

    public static void showLoadingWithMessage(Context context, String message) {
        // A dialog still showing is hidden before the new one takes its place.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.hideLoading();
            loadingDialog = null;
        }
        loadingDialog = new LoadingDialog(context);
        // With cancelable on, the user can dismiss the dialog with back, while the field keeps
        // pointing to it until hideLoading or the next show.
        loadingDialog.setCancelable(true);
        loadingDialog.showWithMessage(message);
    }

    public static void updateLoadingMessage(String message) {
        if (loadingDialog != null) loadingDialog.setMessage(message);
    }

    /**
     * With no dialog held, this only resets keepShowing.
     */
    public static void hideLoading() {
        keepShowing = false;
        if (loadingDialog != null) {
            loadingDialog.hideLoading();
            loadingDialog = null;
        }
    }
}
