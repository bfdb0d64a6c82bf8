/*
 * A text view that disables itself, counts down once per second, then restores its idle text and
 * becomes clickable again. content holds the idle text, taken from the inflated text or from
 * setContent. seconds is the remaining count, and times is the starting value it resets to.
 * startCountDown posts the ticker, which reschedules itself on the view until the count reaches
 * zero.
 */
package com.melvira.paper.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

@SuppressLint("AppCompatCustomView")
public class CountDownTextView extends TextView {

    public String content;
    public int seconds = 60;
    public int times = 60;

    /**
     * Example with times 60: the first run is posted at once and drops seconds to 59. After 59
     * more runs, one second apart, it reaches 0, is reset to 60, and the view is enabled again.
     */
    public Runnable ticker = new Runnable() {
        @Override
        public void run() {
            seconds--;
            if (seconds <= 0) {
                seconds = times;
                setEnabled(true);
                setText(content);
            } else {
                setText(seconds + "S重新获取");
                postDelayed(ticker, 1000);
            }
        }
    };


    public CountDownTextView(Context context) {
        super(context);
    }

    public CountDownTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CountDownTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Captures the XML text as the idle label; a view built in code keeps content null until
        // setContent is called.
        content = getText().toString();
    }

    public void setContent(String text) {
        this.content = text;
    }

    /**
     * Also resets seconds, so the next countdown starts from the new value.
     */
    public void setTimes(int times) {
        this.times = times;
        this.seconds = times;
    }

    public void startCountDown() {
        setEnabled(false);
        post(ticker);
    }

    /**
     * True when idle, because the ticker resets seconds to times when it finishes; it is also true
     * before the first countdown.
     */
    public boolean isFinished() {
        return seconds == times;
    }

}
