/*
 * Shows one paged list of orders for the status passed at creation, fetched from the order history
 * endpoint. It restarts at page 1 on pull-to-refresh, on the empty-state retry and on a
 * PaySucceedEvent, and loads its first page only when an OrderRecordTabEvent names its status
 * while the list is empty. Each response goes through onOrdersLoaded, which sets or appends the
 * adapter's items, tracks pageNum and switches load-more off at the last page.
 */
package com.melvira.paper.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.net.HttpClient;
import app.net.ResultCallback;
import app.util.ToastUtil;

import com.melvira.paper.R;
import com.melvira.paper.adapter.OrderPayedAdapter;
import com.melvira.paper.event.OrderRecordTabEvent;
import com.melvira.paper.event.PaySucceedEvent;
import com.melvira.paper.model.OrderListModel;
import com.melvira.paper.model.OrderModel;
import com.melvira.paper.views.CommonStateView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderPayedFragment extends BaseFragment {
    /**
     * Sent with each request and compared with the type of tab events.
     */
    public int status;
    /**
     * Page of the last response that had items; load-more requests the next one.
     */
    public int pageNum;
    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public OrderPayedAdapter adapter;
    public CommonStateView stateView;

    public OrderPayedFragment() {
    }

    public OrderPayedFragment(int status) {
        this.status = status;
        // Kept in the arguments too, so that a fragment the system makes again keeps its status
        Bundle arguments = new Bundle();
        arguments.putInt("status", status);
        setArguments(arguments);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_order_no_pay;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void orderRecordTabEvent(OrderRecordTabEvent event) {
        if (event.type == status) {
            loadIfEmpty();
        }
    }

    @Override
    public void initView() {
        // Needs the arguments written by the one-argument constructor; the field is overwritten
        // from them.
        status = getArguments().getInt("status");
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        recyclerView = rootView.findViewById(R.id.rv_order_list);
        stateView = rootView.findViewById(R.id.stateview);
        refreshLayout.setEnableAutoLoadMore(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter = new OrderPayedAdapter();
        recyclerView.setAdapter(adapter);

        // Restarts at page 1 and turns load-more back on after a last page switched it off.
        refreshLayout.setOnRefreshListener(layout -> {
            pageNum = 1;
            layout.setEnableLoadMore(true);
            layout.autoRefreshAnimationOnly();
            loadOrders(pageNum);
        });

        // Based on pageNum, not on how many items the adapter holds.
        refreshLayout.setOnLoadMoreListener(layout -> loadOrders(pageNum + 1));

        stateView.setOnRefreshListener(() -> {
            refreshLayout.autoRefreshAnimationOnly();
            pageNum = 1;
            loadOrders(pageNum);
        });
    }


    /**
     * Loads only while the list is empty, so switching back to the tab keeps the loaded pages.
     */
    public final void loadIfEmpty() {
        if (adapter.getItemCount() == 0) {
            refreshLayout.autoRefreshAnimationOnly();
            pageNum = 1;
            loadOrders(pageNum);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void paySucceedEvent(PaySucceedEvent event) {
        // Same steps as pull-to-refresh: page 1 with load-more re-enabled.
        refreshLayout.autoRefreshAnimationOnly();
        refreshLayout.setEnableLoadMore(true);
        pageNum = 1;
        loadOrders(pageNum);
    }

    public final void loadOrders(int page) {
        Map<String,String> params = new HashMap<>(10);
        params.put("pageNum", "" + page);
        params.put("status", "" + status);
        HttpClient.postForm(this, "https://api.service.example/order/history", params, new ResultCallback<OrderListModel>() {
            @Override
            public void success(String msg, OrderListModel data) {
                onOrdersLoaded(data, page);
            }

            @Override
            public void fail(Integer errCode, String errMessage) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                ToastUtil.showToast(errMessage);
            }
        });
    }

    /**
     * An empty or null response keeps pageNum: with pages 1 and 2 loaded, an empty page 3 leaves
     * it at 2 and the next load-more asks for page 3 again.
     */
    public final void onOrdersLoaded(OrderListModel data, int page) {
        if (data != null) {
            List<OrderModel> list = data.listData;
            if (list != null && list.size() > 0) {
                pageNum = page;
            }
        }
        // A success with no data is an empty page
        if (data == null) {
            data = new OrderListModel();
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
        // The empty view follows the adapter's total, so an empty later page does not show it over
        // earlier items.
        stateView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
