package com.melvira.paper.fragment;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.net.HttpClient;
import app.net.ResultCallback;
import app.util.ToastUtil;

import c.h.a.b.d.a;
import c.h.a.b.d.c_2;

import com.melvira.paper.R;
import com.melvira.paper.adapter.OrderNoPayAdapter;
import com.melvira.paper.event.OrderCancelEvent;
import com.melvira.paper.event.OrderRecordTabEvent;
import com.melvira.paper.event.PaySucceedEvent;
import com.melvira.paper.model.OrderListModel;
import com.melvira.paper.model.OrderModel;
import com.melvira.paper.views.CommonStateView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderNoPayFragment extends BaseFragment {
    public int status;
    public int pageNum;
    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public OrderNoPayAdapter adapter;
    public CommonStateView stateView;

    public OrderNoPayFragment(int status) {
        this.status = status;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_order_no_pay;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OrderRecordTabEvent(OrderRecordTabEvent event) {
        if (event.type == status) {
            loadIfEmpty();
        }
    }

    @Override
    public void initView() {
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        recyclerView = rootView.findViewById(R.id.rv_order_list);
        stateView = rootView.findViewById(R.id.stateview);
        refreshLayout.d(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter = new OrderNoPayAdapter();
        recyclerView.setAdapter(adapter);

        refreshLayout.a((c_2) layout -> {
            pageNum = 1;
            layout.a(true);
            layout.j();
            loadOrders(pageNum);
        });

        refreshLayout.a((a) layout -> loadOrders(pageNum + 1));

        stateView.setOnRefreshListener(() -> {
            refreshLayout.j();
            pageNum = 1;
            loadOrders(pageNum);
        });
    }

    public final void refreshOrders() {
        refreshLayout.j();
        refreshLayout.a_5(true);
        pageNum = 1;
        loadOrders(pageNum);
    }

    public final void loadIfEmpty() {
        if (adapter.getItemCount() == 0) {
            refreshLayout.j();
            pageNum = 1;
            loadOrders(pageNum);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void orderCancelEvent(OrderCancelEvent event) {
        refreshOrders();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void paySucceedEvent(PaySucceedEvent event) {
        refreshOrders();
    }

    public final void loadOrders(int page) {
        Map<String,String> params = new HashMap<>(10);
        params.put("pageNum", "" + page);
        params.put("status", "" + status);
        HttpClient.postForm(this, "http://api.service.example/order/history", params, new ResultCallback<OrderListModel>() {
            @Override
            public void success(String msg, OrderListModel data) {
                onOrdersLoaded(data, page);
            }

            @Override
            public void fail(Integer errCode, String errMessage) {
                refreshLayout.l();
                refreshLayout.k();
                ToastUtil.showToast(errMessage);
            }
        });
    }

    public final void onOrdersLoaded(OrderListModel data, int page) {
        if (data != null) {
            List<OrderModel> list = data.listData;
            if (list != null && list.size() > 0) {
                pageNum = page;
            }
        }
        if (page == 1) {
            refreshLayout.l();
            adapter.b(data.listData, data.lastPage);
        } else {
            refreshLayout.k();
            adapter.a(data.listData, data.lastPage);
        }
        if (data.lastPage) {
            refreshLayout.a_5(false);
        }
        stateView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
