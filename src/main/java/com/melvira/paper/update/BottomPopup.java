/*
 * Subclasses supply the content through makeContentView, which runs again on every show, and may
 * adjust it in setContentViewAfter. Gravity and animation style take effect only if set before
 * show. The Dialog is made once in the constructor with the bottom_dialog style and reused across
 * shows and dismissals.
 */
package com.melvira.paper.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.StyleRes;

import com.melvira.paper.R;

/**
 * Popup over an activity: a dialog whose content, made by makeContentView when it is shown, spans the
 * screen width at the chosen gravity (bottom by default). Key presses go to onKeyDown first.
 */
public abstract class BottomPopup<V extends View> {

    protected Activity activity;
    private final Dialog dialog;
    private int gravity = Gravity.BOTTOM;
    private int animationStyle;

    public BottomPopup(Activity activity) {
        this.activity = activity;
        dialog = new Dialog(activity, R.style.bottom_dialog);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                // Only key-down events reach onKeyDown, and a true result consumes that event;
                // key-up events always pass on to the dialog.
                return event.getAction() == KeyEvent.ACTION_DOWN && onKeyDown(keyCode, event);
            }
        });
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setAnimationStyle(@StyleRes int animationStyle) {
        this.animationStyle = animationStyle;
    }

    protected abstract V makeContentView();

    protected void setContentViewAfter(V contentView) {
    }

    public void show() {
        V contentView = makeContentView();
        dialog.setContentView(contentView);
        // Runs after setContentView, so the subclass gets the view already placed in the dialog,
        // and before the window is sized and shown.
        setContentViewAfter(contentView);
        Window window = dialog.getWindow();
        window.setGravity(gravity);
        // Full screen width and the content's own height, at the chosen gravity.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Zero, the field's default, leaves the window animation as the dialog style sets it.
        if (animationStyle != 0) {
            window.setWindowAnimations(animationStyle);
        }
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
