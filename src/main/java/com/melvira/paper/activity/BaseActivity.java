/*
 * Base for the app's screens: a subclass supplies a layout id and initView, and onCreate runs the
 * shared setup in a fixed order around them. Each created activity joins the static activities
 * list until onDestroy, which is what lets finishAll close them together. Each instance stays
 * registered on the default EventBus for its lifetime, and analytics calls follow onPause and
 * onResume.
 */
package com.melvira.paper.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jaeger.library.StatusBarUtil;

import com.melvira.paper.R;
import com.melvira.paper.event.TestEvent;
import com.melvira.paper.views.HeadView;
import com.umeng.analytics.MobclickAgent;


import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends AppCompatActivity implements HeadView.OnHeadViewClickListener, View.OnClickListener {

    //Handler用于发送任务的
    public Handler handler = new Handler();

    //布局文件的id每个Activity是不同的
    public abstract int getLayoutId();

    public abstract void initView();

    @Override
    public void onClickLeft() {
        finish();
    }

    @Override
    public void onClickTitle() {

    }

    @Override
    public void onClickRight() {

    }

    @Override
    public void onClick(View v) {

    }

    //收集所有需要被finishAll的Activity
    public static List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }


    /**
     * finish所有的Activity
     */
    public static void finishAll() {
        // finish() only schedules destruction, so each onDestroy and its removeActivity run after
        // this loop and the clear, and the list never changes while it is iterated.
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public HeadView headView;

    /**
     * The commit is asynchronous, so the new fragment is not attached yet when this method
     * returns.
     */
    public void replaceFragment(int containerViewId, Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(containerViewId, fragment);
        transaction.commit();
    }

    public void initStatusBar(){
        //沉浸式
        StatusBarUtil.setTranslucent(this);
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.status_bar), 0);
    }

    //各子Activity应该是需要进行初始化自己的某些参数的
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The layout must be set before the topBar lookup and before initView, which finds the
            // subclass's own views.
            setContentView(getLayoutId());
            addActivity(this);
            initStatusBar();
            headView = findViewById(R.id.topBar);
            // Layouts without R.id.topBar leave headView null; subclasses that call
            // headView.getTitleView() depend on their layout having one.
            if (headView != null) {
                setSupportActionBar(headView);
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                headView.setOnHeadViewClickListener(this);
            }
            //注册消息队列
            EventBus.getDefault().register(this);
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void testEvent(TestEvent event) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        removeActivity(this);
    }
}
