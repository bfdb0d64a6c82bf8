/*
 * Builds a tabbed file directory. It creates one FileDirectoryFragment per entry of the
 * file_tab_types array and pairs them with those titles in a ViewPager linked to a TabLayout. It
 * announces the selected tab index to EventBus subscribers as a DocTypeEvent, both on every page
 * change and once for the first tab shortly after setup.
 */
package com.melvira.paper.activity;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.annimon.stream.IntStream;

import com.google.android.material.tabs.TabLayout;
import com.melvira.paper.R;
import com.melvira.paper.adapter.DefineFragmentPagerAdapter;
import com.melvira.paper.event.DocTypeEvent;
import com.melvira.paper.fragment.FileDirectoryFragment;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileDirectoryActivity extends BaseActivity {
    public List<Fragment> fragments = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_file_directory;
    }

    @Override
    public void initView() {
        headView.getTitleView().setText(R.string.file_directory);
        TabLayout tabLayout = findViewById(R.id.mStripTabs);
        ViewPager viewPager = findViewById(R.id.mViewPager);
        String[] dynamicTabTypes = getResources().getStringArray(R.array.file_tab_types);
        // Fragment i gets tab index i, and fragments and titles are built in the same order, so
        // each tab's title matches its page.
        IntStream.range(0, dynamicTabTypes.length).forEach(index -> {
            FileDirectoryFragment dynamicTabFragment = new FileDirectoryFragment(index);
            fragments.add(dynamicTabFragment);
        });
        viewPager.setAdapter(new DefineFragmentPagerAdapter(getSupportFragmentManager(), Arrays.asList
                (dynamicTabTypes), fragments));
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                // The event carries the tab index; subscribers receive it on each page change.
                EventBus.getDefault().post(new DocTypeEvent(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });
        // ViewPager does not call onPageSelected for the page it starts on, so tab 0 is announced
        // here. A plain EventBus post reaches only subscribers registered at that moment, and the
        // 500 ms delay leaves time for ones created during pager setup.
        viewPager.postDelayed(() -> EventBus.getDefault().post(new DocTypeEvent(0)), 500);
    }
}
