/*
 * A vertical, centred LinearLayout that inflates a shared state layout, shows a message, and turns
 * a tap anywhere on itself into a refresh request. Every constructor calls initView, so
 * messageView is ready once construction returns. The message starts as the tap-to-refresh text
 * until a caller changes it through getMessageTextView.
 */
package com.melvira.paper.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.melvira.paper.R;

public class CommonStateView extends LinearLayout {

    public TextView messageView;

    public TextView getMessageTextView() {
        return messageView;
    }


    public interface OnRefreshListener {
        void onRefresh();
    }

    public OnRefreshListener refreshListener;

    public void setOnRefreshListener(OnRefreshListener l) {
        this.refreshListener = l;
    }

    /**
     * Inflates with attachToRoot true, so the layout's children become children of this view. It
     * is final because constructors call it, which happens before any subclass fields are set.
     */
    public final void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.common_state_view, this, true);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        messageView = findViewById(R.id.message);
        messageView.setText(R.string.tap_to_refresh);
        // The click listener is set once but reads refreshListener on each tap, so a listener set
        // later, or cleared to null, takes effect at once; with none set, taps do nothing.
        setOnClickListener(v -> {
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
        });
    }


    public CommonStateView(Context context) {
        super(context);
        initView(context);
    }

    public CommonStateView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CommonStateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The four-argument super constructor exists only from API 21, hence the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CommonStateView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }
}
