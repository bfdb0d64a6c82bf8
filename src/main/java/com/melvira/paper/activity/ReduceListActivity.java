/*
 * Lists reduced papers from the modifyList endpoint page by page, with pull-to-refresh, manual
 * load-more and an empty-state view that can reload. Tapping an item shows a loading dialog,
 * remembers the paper and polls tempReport for its order until a Word URL is ready, then opens
 * WordActivity with the title, URL and paper. Polling stops 20 seconds after the tap, and pageNum
 * holds the last page that returned items, so a load-more requests pageNum + 1.
 */
package com.melvira.paper.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.net.HttpClient;
import app.net.ResultCallback;
import app.session.SessionStore;
import app.util.LoadingHelper;
import app.util.ToastUtil;

import com.melvira.paper.R;
import com.melvira.paper.adapter.ReduceListAdapter;
import com.melvira.paper.model.PaperListModel;
import com.melvira.paper.model.PaperModel;
import com.melvira.paper.model.TempReportModel;
import com.melvira.paper.views.CommonStateView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ReduceListActivity extends BaseActivity {

    public SmartRefreshLayout refreshLayout;
    public RecyclerView listView;
    public ReduceListAdapter adapter;
    public CommonStateView stateView;

    /**
     * Reset to 1 on refresh and advanced only by handleListData when a page returns items.
     */
    public int pageNum;

    /**
     * Start of the 20-second retry window for the report request; set on tap and again when a
     * report opens.
     */
    public long clickTime;
    /**
     * The tapped paper, passed to WordActivity when its report is ready.
     */
    public PaperModel selectedPaper;

    @Override
    public int getLayoutId() {
        return R.layout.activity_reduce_list;
    }

    @Override
    public void initView() {
        refreshLayout = findViewById(R.id.refresh_layout);
        listView = findViewById(R.id.list_view);
        stateView = findViewById(R.id.state_view);
        headView.getTitleView().setText(R.string.text_down_reduce_paper);

        pageNum = 1;
        // With auto load-more off, the next page loads only when the user pulls up.
        refreshLayout.setEnableAutoLoadMore(false);
        listView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new ReduceListAdapter();
        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(position -> {
            clickTime = System.currentTimeMillis();
            LoadingHelper.showLoadingPersistent(this, true);
            selectedPaper = adapter.getItems().get(position);
            requestReport(selectedPaper.orderId);
        });
        refreshLayout.setOnRefreshListener(layout -> {
            pageNum = 1;
            // Refresh turns load-more back on, since reaching the last page turns it off.
            layout.setEnableLoadMore(true);
            layout.autoRefreshAnimationOnly();
            loadList(pageNum);
        });
        refreshLayout.setOnLoadMoreListener(layout -> {
            loadList(pageNum + 1);
        });
        stateView.setOnRefreshListener(() -> {
            pageNum = 1;
            refreshLayout.autoRefreshAnimationOnly();
            loadList(pageNum);
        });
        // The first page is requested directly here with the refresh animation playing.
        refreshLayout.autoRefreshAnimationOnly();
        loadList(pageNum);
    }

    public final void handleListData(PaperListModel data, int currentPageNum) {
        // pageNum moves only when the page had items; e.g. asking for page 3 and getting an empty
        // list leaves pageNum at 2, so the next load-more asks for 3 again.
        if (data != null && data.listData != null && data.listData.size() > 0) {
            pageNum = currentPageNum;
        }
        // A success with no data is an empty page
        if (data == null) {
            data = new PaperListModel();
            data.listData = new ArrayList<>();
        }
        // Page 1 replaces the adapter's items and later pages append, each with the lastPage flag.
        if (currentPageNum == 1) {
            refreshLayout.finishRefresh();
            adapter.setData(data.listData, data.lastPage);
        } else {
            refreshLayout.finishLoadMore();
            adapter.appendItems(data.listData, data.lastPage);
        }
        // Reaching the last page disables load-more until the next refresh.
        if (data.lastPage) {
            refreshLayout.setEnableLoadMore(false);
        }
        // The empty-state view shows only when the adapter has no items after this update.
        stateView.setVisibility(adapter.getItemCount() != 0 ? View.GONE : View.VISIBLE);
    }

    public final void loadList(int currentPageNum) {
        Map<String, String> params = new HashMap<>(10);
        params.put("pageNum", "" + currentPageNum);
        HttpClient.postForm(ReduceListActivity.this, "https://api.docservice.example/paper/modifyList", params, new ResultCallback<PaperListModel>() {
            @Override
            public void success(String message, PaperListModel data) {
                handleListData(data, currentPageNum);
            }

            @Override
            public void fail(Integer code, String message) {
                // Both finishers run because the failed request may have been a refresh or a
                // load-more; items and pageNum stay unchanged.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    public final void requestReport(String orderId) {
        // Without a login or an order id this hides the loading and returns.
        if (SessionStore.instance.getLoginModel() == null || TextUtils.isEmpty(orderId)) {
            LoadingHelper.hideLoading();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        HttpClient.postForm(this, "https://api.docservice.example/paper/tempReport", params, new ResultCallback<TempReportModel>() {
            @Override
            public void success(String message, TempReportModel data) {
                handleReport(orderId, data);
            }

            @Override
            public void fail(Integer code, String message) {
                retryReport(orderId);
            }
        });
    }

    public final void handleReport(String orderId, TempReportModel data) {
        if (data.state == 0) {
            retryReport(orderId);
            return;
        }
        if (data.state != 2 && !TextUtils.isEmpty(data.url)) {
            // 跳转到word页面
            clickTime = System.currentTimeMillis();
            // A ready report needs a state other than 2 and a non-empty URL; state 0, state 2 or
            // an empty URL goes to retryReport instead.
            LoadingHelper.hideLoading();
            Intent intent = new Intent(this, WordActivity.class);
            intent.putExtra("TITLE", data.title);
            intent.putExtra("DOC_URL", data.url);
            intent.putExtra("PAPER_MODEL", selectedPaper);
            startActivity(intent);
        } else {
            retryReport(orderId);
        }
    }

    // 重新请求word版本临时报告
    public final void retryReport(String orderId) {
        // Example: after a tap at t=0, failures before 20 s re-request at once with no delay,
        // while at or after 20 s the loading is hidden and an error toast is shown.
        if (System.currentTimeMillis() - clickTime >= 20000L) {
            LoadingHelper.hideLoading();
            ToastUtil.show(getString(R.string.text_requesting_pdf_error));
        } else {
            requestReport(orderId);
        }
    }
}
