/*
 * Base class for screen fragments. It inflates the subclass layout and, when that layout has a
 * header view, makes the header the host's support action bar with its title hidden. The fragment
 * stays registered on the default EventBus from onCreate until onDestroy.
 */
package com.melvira.paper.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.melvira.paper.R;
import com.melvira.paper.event.TestEvent;
import com.melvira.paper.views.HeadView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseFragment extends Fragment implements HeadView.OnHeadViewClickListener {
    public Handler handler = new Handler();
    public HeadView headView;
    public View rootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws if a registered class hierarchy has no @Subscribe method; testEvent
        // below gives subclasses that declare none one to inherit.
        EventBus.getDefault().register(this);
    }

    public abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        headView = rootView.findViewById(R.id.head_view);
        if (headView != null) {
            headView.setOnHeadViewClickListener(this);
            ((AppCompatActivity) getActivity()).setSupportActionBar(headView);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // Runs only after rootView and headView are set, so subclasses can look up views from
        // rootView here; initData follows as an optional hook.
        initView();
        initData();
        return rootView;
    }

    public abstract void initView();

    public void initData() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClickLeft() {

    }

    @Override
    public void onClickTitle() {

    }

    @Override
    public void onClickRight() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void testEvent(TestEvent event) {

    }
}
