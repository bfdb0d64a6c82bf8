/*
 * Shows a centred dialog that describes an update and hands the download or install choice to a
 * callback. setUpdateInfo supplies the bean and makeContentView wires the close and update
 * buttons. setContentViewAfter then fills in the title and description and hides the close icon
 * for forced updates. For a forced update the popup stays open after the update button is tapped,
 * and the back key sends the task to the background instead of dismissing.
 */
package com.melvira.paper.update;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvira.paper.R;
import com.melvira.paper.model.UpdateInfoBean;
import com.melvira.paper.update.utils.StringUtils;

public class UpdateInfoPopup extends BottomPopup<View> {
    private Context context;
    private UpdateInfoBean updateInfoBean;

    private ImageView closeIcon;
    private TextView updateTitle;
    private TextView updateContent;

    private UpdatePopupCallback callback;

    public UpdateInfoPopup(Activity context, UpdatePopupCallback callback) {
        super(context);
        setGravity(Gravity.CENTER);
        // Only the application context is kept, and it is used to inflate the layout.
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    @Override
    protected View makeContentView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_show_update_popup, null);
        closeIcon = view.findViewById(R.id.update_close_icon);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        updateTitle = view.findViewById(R.id.update_title_text);
        updateContent = view.findViewById(R.id.update_content_text);

        Button updateButton = view.findViewById(R.id.update_update_button);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (callback == null) {
                    dismiss();
                    return;
                }

                // The flag is true when a saved APK for this version was found, so the callback
                // installs it instead of downloading again.
                if (updateInfoBean.isUpdateInLocal()) {
                    callback.onNeedInstallUpdate(updateInfoBean);
                } else {
                    callback.onNeedDownloadUpdate(updateInfoBean);
                }

                // A forced update keeps the popup on screen after the tap.
                if (!updateInfoBean.isForceUpdate()) {
                    dismiss();
                }
            }
        });

        return view;
    }

    @Override
    protected void setContentViewAfter(final View contentView) {
        super.setContentViewAfter(contentView);
        // Without update info, the title and content keep whatever the layout shows.
        if (updateInfoBean == null) {
            return;
        }

        String title = updateInfoBean.getUpdateTitle();
        String content = updateInfoBean.getUpdateDesc();

        if (!TextUtils.isEmpty(title)) {
            updateTitle.setText(title);
        }

        if (!TextUtils.isEmpty(content)) {
            // This replaces the two characters backslash and n, not real newlines, before the HTML
            // conversion; for example, Fix A\nFix B renders on two lines.
            content = content.replace("\\n", "<br>");
            updateContent.setText(StringUtils.getStrFromHtml(content));
        }

        // Forced updates hide the close icon, leaving none of the shown buttons able to dismiss
        // the popup.
        if (updateInfoBean.isForceUpdate()) {
            closeIcon.setVisibility(View.GONE);
        } else {
            closeIcon.setVisibility(View.VISIBLE);
        }
    }

    public void setUpdateInfo(UpdateInfoBean updateInfoBean) {
        this.updateInfoBean = updateInfoBean;
    }

    public interface UpdatePopupCallback {
        void onNeedDownloadUpdate(UpdateInfoBean updateInfoBean);

        void onNeedInstallUpdate(UpdateInfoBean updateInfoBean);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (updateInfoBean != null) {
            if (updateInfoBean.isForceUpdate()) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    activity.moveTaskToBack(true);
                    return true;
                }
            } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            return true;
        }

        return false;
    }
}
