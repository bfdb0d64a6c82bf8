/*
 * Shows the user's coupons in a paged list with pull-to-refresh and load-more. Every load goes
 * through loadCoupons with a page number. handleCouponList replaces the adapter data for page 1,
 * appends it for later pages, and turns off load-more once the server marks the last page. pageNum
 * holds the last page that returned items, and the empty-state view shows whenever the adapter
 * ends up empty.
 */
package com.melvira.paper.activity;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.net.HttpClient;
import app.net.ResultCallback;

import com.melvira.paper.R;
import com.melvira.paper.adapter.CouponListAdapter;
import com.melvira.paper.model.CouponListModel;
import com.melvira.paper.views.CommonStateView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyCouponListActivity extends BaseActivity {

    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public CouponListAdapter adapter;
    /**
     * Advances only when a page comes back with items: after page 2, an empty page 3 leaves it at
     * 2, and the next load-more asks for page 3 again.
     */
    public int pageNum;
    public CommonStateView stateView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_coupon_list;
    }

    @Override
    public void initView() {
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        stateView = findViewById(R.id.stateView);

        headView.getTitleView().setText(R.string.my_coupon);
        pageNum = 1;
        refreshLayout.setEnableAutoLoadMore(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new CouponListAdapter();
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(refreshLayout -> {
            pageNum = 1;
            // A refresh turns load-more back on, since an earlier last page may have switched it
            // off.
            refreshLayout.setEnableLoadMore(true);
            refreshLayout.autoRefreshAnimationOnly();
            loadCoupons(pageNum);
        });

        // Asks for the page after the last one that had data; pageNum itself changes only in
        // handleCouponList.
        refreshLayout.setOnLoadMoreListener(refreshLayout -> loadCoupons(pageNum + 1));
        stateView.setOnRefreshListener(() -> {
            pageNum = 1;
            refreshLayout.autoRefreshAnimationOnly();
            loadCoupons(pageNum);
        });

        refreshLayout.autoRefreshAnimationOnly();
        loadCoupons(pageNum);
    }

    public final void loadCoupons(int page) {
        Map<String, String> params = new HashMap<>(10);
        params.put("pageNum", "" + page);
        HttpClient.postForm(this, "https://api.thesis-service.example/user/coupon/list", params, new ResultCallback<CouponListModel>() {
            @Override
            public void success(String message, CouponListModel model) {
                handleCouponList(model, page);
            }

            @Override
            public void fail(Integer code, String message) {
                // Both animations are finished because the failed request may have come from
                // either a refresh or a load-more.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    public final void handleCouponList(CouponListModel model, int page) {
        if (model != null && model.listData != null && model.listData.size() > 0) {
            pageNum = page;
        }

        // A success with no data is an empty page
        if (model == null) {
            model = new CouponListModel();
            model.listData = new ArrayList<>();
        }
        // Page 1 replaces the list and any other page appends to it; the matching animation is
        // finished in either case.
        if (page == 1) {
            refreshLayout.finishRefresh();
            adapter.setData(model.listData, model.lastPage);
        } else {
            refreshLayout.finishLoadMore();
            adapter.appendItems(model.listData, model.lastPage);
        }

        if (model.lastPage) {
            refreshLayout.setEnableLoadMore(false);
        }
        // Checked after the adapter update, so it reflects the whole list as shown, not just this
        // page.
        stateView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
