/*
 * A Toolbar that inflates a shared head layout holding left, title and right text views, and
 * routes taps on each of them to one listener. Every constructor runs initView, which makes this
 * view the click handler for all three. onClick then maps the tapped view's id to onClickLeft,
 * onClickTitle or onClickRight. The class also reports the system status bar height in pixels.
 */
package com.melvira.paper.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.melvira.paper.R;

public class HeadView extends Toolbar implements View.OnClickListener {

    public TextView leftView;
    public TextView titleView;
    public TextView rightView;

    public OnHeadViewClickListener clickListener;

    /**
     * Inflates into this toolbar with attachToRoot true, so the returned v is this view and the
     * lookups search its new children. The layout must contain the ids left, title and right, or
     * the setOnClickListener calls fail on null.
     */
    public final void initView(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.common_head_view, this, true);
        leftView = v.findViewById(R.id.left);
        titleView = v.findViewById(R.id.title);
        rightView = v.findViewById(R.id.right);

        leftView.setOnClickListener(this);
        titleView.setOnClickListener(this);
        rightView.setOnClickListener(this);
    }

    public HeadView(Context context) {
        super(context);
        initView(context);
    }

    public HeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);

    }

    public HeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public TextView getLeftTextView() {
        return leftView;
    }

    public TextView getRightTextView() {
        return rightView;
    }

    /**
     * Looks up the platform's status_bar_height dimen by name; if it is absent the id is 0 and the
     * result stays 0. The value is returned in pixels, and only the log shows dp.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }

        Log.d("CompatToolbar", "状态栏高度：" + pxToDp(result) + "dp");
        return result;
    }

    /**
     * Divides by display density; for example, 72 px at density 3.0 gives 24 dp.
     */
    public float pxToDp(float pxValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return pxValue / scale;
    }


    public TextView getTitleView() {
        return titleView;
    }

    @Override
    public void onClick(View v) {
        // Taps that happen before a listener is set are dropped.
        if (clickListener == null)
            return;
        // Only the three views registered in initView send clicks here, so each id matches one
        // case.
        switch (v.getId()) {
            case R.id.left:
                clickListener.onClickLeft();
                break;

            case R.id.title:
                clickListener.onClickTitle();
                break;

            case R.id.right:
                clickListener.onClickRight();
                break;
        }
    }

    public interface OnHeadViewClickListener {
        void onClickLeft();

        void onClickTitle();

        void onClickRight();
    }

    public void setOnHeadViewClickListener(OnHeadViewClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
