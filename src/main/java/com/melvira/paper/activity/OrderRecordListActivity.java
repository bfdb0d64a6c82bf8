/*
 * Shows order records in tabs backed by a ViewPager holding OrderNoPayFragment and
 * OrderPayedFragment, titled by PaymentStatus.statusLabels. Each page selection posts an
 * OrderRecordTabEvent with the page index, and one for page 0 is posted 500 ms after setup.
 */
package com.melvira.paper.activity;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.payment.PaymentStatus;

import com.google.android.material.tabs.TabLayout;
import com.melvira.paper.R;
import com.melvira.paper.adapter.DefineFragmentPagerAdapter;
import com.melvira.paper.event.OrderRecordTabEvent;
import com.melvira.paper.fragment.OrderNoPayFragment;
import com.melvira.paper.fragment.OrderPayedFragment;

import org.greenrobot.eventbus.EventBus;

import java.util.Arrays;
import java.util.List;

public class OrderRecordListActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_order_record_list;
    }

    @Override
    public void initView() {
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        ViewPager viewPager = findViewById(R.id.view_pager);

        headView.getTitleView().setText(R.string.my_order_record);

        List<String> labels = PaymentStatus.statusLabels;
        // fragments is a field initializer, so it is already built when initView runs even though
        // it is declared last; labels and fragments pair up by index.
        viewPager.setAdapter(new DefineFragmentPagerAdapter(getSupportFragmentManager(), labels, fragments));
        tabLayout.setupWithViewPager(viewPager);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                EventBus.getDefault().post(new OrderRecordTabEvent(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // ViewPager does not report its first page as selected, so the event for page 0 is posted
        // here, 500 ms later on the pager's queue.
        viewPager.postDelayed(() -> EventBus.getDefault().post(new OrderRecordTabEvent(0)), 500);
    }

    /**
     * Fixed two-item list; each fragment is given its index, 0 or 1, which matches its page
     * position.
     */
    public List<Fragment> fragments = Arrays.asList(new OrderNoPayFragment(0), new OrderPayedFragment(1));
}
