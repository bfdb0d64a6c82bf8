/*
 * Loading dialog that inflates layout_loading again on every showWithMessage call. messageView
 * always points at the text view from the latest inflation, so setMessage can change the text
 * while the dialog is showing. Exceptions from showing or hiding are logged, not thrown.
 */
package app.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melvira.paper.R;

public class LoadingDialog extends Dialog {

    public TextView messageView;

    public LoadingDialog(@NonNull Context context) {
        super(context, R.style.loadingDialog);
    }

    /**
     * 显示加载提示框
     */
    public void showWithMessage(String message) {
        try {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_loading, null);
            messageView = view.findViewById(R.id.message_view);
            // With a null or empty message, the layout's own text is kept.
            if (!TextUtils.isEmpty(message))
                messageView.setText(message);
            show();
            // The content is set on the window after show(), replacing whatever the dialog
            // displayed.
            getWindow().setContentView(view);
            setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 动态设置显示文本
     */
    public void setMessage(String message) {
        // This does nothing before the first showWithMessage, because messageView is still null.
        // An empty message also leaves the current text in place.
        if (messageView != null && !TextUtils.isEmpty(message))
            messageView.setText(message);
    }

    /**
     * 隐藏加载提示框
     */
    public void hideLoading() {
        try {
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
