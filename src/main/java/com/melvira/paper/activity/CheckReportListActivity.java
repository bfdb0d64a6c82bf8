/*
 * Shows a paged list of check reports with pull-to-refresh and load-more. pageNum holds the last
 * page that returned items: refresh and the empty-view retry reload page 1, and load-more asks for
 * pageNum + 1. handleData replaces the items for page 1 and appends them for later pages. It also
 * turns off load-more on the last page and shows the empty view when the adapter holds nothing.
 */
package com.melvira.paper.activity;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.net.HttpClient;
import app.net.ResultCallback;
import app.util.AppNavigator;
import app.util.ToastUtil;

import com.melvira.paper.R;
import com.melvira.paper.adapter.CheckReportAdapter;
import com.melvira.paper.model.PaperListModel;
import com.melvira.paper.views.CommonStateView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CheckReportListActivity extends BaseActivity {
    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public CommonStateView stateView;
    public CheckReportAdapter adapter;
    public int pageNum;

    @Override
    public int getLayoutId() {
        return R.layout.activity_check_report_list;
    }

    @Override
    public void initView() {
        refreshLayout = findViewById(R.id.mRefreshLayout);
        recyclerView = findViewById(R.id.mRecyclerView);
        stateView = findViewById(R.id.stateView);
        headView.getTitleView().setText(R.string.check_report_list);
        pageNum = 1;
        refreshLayout.setEnableAutoLoadMore(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new CheckReportAdapter();
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(refresh -> {
            pageNum = 1;
            // Re-enables load-more, which handleData turns off once a last page has arrived.
            refresh.setEnableLoadMore(true);
            refresh.autoRefreshAnimationOnly();
            loadPage(pageNum);
        });
        refreshLayout.setOnLoadMoreListener(load -> {
            loadPage(pageNum + 1);
        });
        stateView.setOnRefreshListener(() -> {
            pageNum = 1;
            refreshLayout.autoRefreshAnimationOnly();
            loadPage(pageNum);
        });
        adapter.setOnItemClickListener(position -> {
            AppNavigator.openReportDetail(this, adapter.getItems().get(position));
        });
        // autoRefreshAnimationOnly plays the refresh animation without calling the refresh
        // listener, which is why loadPage is called directly after it here and in the listeners.
        refreshLayout.autoRefreshAnimationOnly();
        loadPage(pageNum);
    }

    /**
     * The parameter shadows the field, and the callbacks pass the requested page to handleData,
     * not the field's value.
     */
    public final void loadPage(int pageNum) {
        Map<String, String> params = new HashMap<>(10);
        params.put("pageNum", pageNum + "");
        HttpClient.postForm(this, "https://api.app.example/paper/checkList", params, new ResultCallback<PaperListModel>() {
            @Override
            public void success(String message, PaperListModel data) {
                handleData(data, pageNum);
            }

            @Override
            public void fail(Integer code, String message) {
                // A failure cannot tell a refresh from a load-more, so both animations are
                // stopped.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                ToastUtil.show(message);
            }
        });
    }

    public final void handleData(PaperListModel data, int page) {
        // Example: pageNum is 2 and load-more requests page 3, which comes back empty with
        // lastPage false. pageNum stays 2, so the next load-more asks for page 3 again.
        if (data != null && data.listData != null && data.listData.size() > 0) {
            pageNum = page;
        }
        // A success with no data is an empty page
        if (data == null) {
            data = new PaperListModel();
            data.listData = new ArrayList<>();
        }
        if (page == 1) {
            refreshLayout.finishRefresh();
            adapter.setData(data.listData, data.lastPage);
        } else {
            refreshLayout.finishLoadMore();
            adapter.appendItems(data.listData, data.lastPage);
        }
        if (data.lastPage) {
            refreshLayout.setEnableLoadMore(false);
        }
        // The empty view shows only when the adapter has no items after this update, so an empty
        // later page leaves the list visible.
        stateView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
