/*
 * Fades the logo in over two seconds, then opens MainActivity and closes itself. When launched
 * with FLAG_ACTIVITY_BROUGHT_TO_FRONT it closes at once, without animating or opening
 * MainActivity.
 */
package com.melvira.paper.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.jaeger.library.StatusBarUtil;

import com.melvira.paper.R;

/**
 * 闪屏页
 */
public class SplashActivity extends BaseActivity {
    public ImageView logoImage;

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void initStatusBar() {
        StatusBarUtil.setTransparent(this);
        // The status bar is first made transparent, then tinted with the splash color.
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.fg_0xf0c6d1), 0);
    }

    @Override
    public void initView() {
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        logoImage = findViewById(R.id.image_logo);
        logoImage.setAlpha(0.1f);
        startLogoAnimation(2000L);
    }

    public final void startLogoAnimation(long duration) {
        // Animates linearly from 0 to 100, with alpha = value / 100. At 1000 ms of a 2000 ms run
        // the value is 50, giving alpha 0.5. The first frame replaces the 0.1 starting alpha with
        // 0.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 100);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setDuration(duration);
        valueAnimator.setRepeatCount(0);
        valueAnimator.addUpdateListener(animation -> {
            int value = (Integer) animation.getAnimatedValue();
            logoImage.setAlpha(value / 100f);
            // A splash the user has left with back no longer opens the main screen
            if (value == 100 && !isFinishing()) {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }
        });
        valueAnimator.start();
    }
}
