/*
 * Fragment that loads a paper order and, on a button tap, posts the order's id to a reduction-info
 * endpoint, then opens the smart-reduction screen with the returned model. The order comes from
 * the fragment arguments or, when there are none, from the host activity's intent. A loading
 * indicator is shown once the request is issued and hidden in both callbacks.
 */
package com.melvira.paper.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.melvira.paper.R;
import com.melvira.paper.activity.SmartReduceActivity;
import com.melvira.paper.model.PaperModel;
import com.melvira.paper.model.ReduceRepeatModel;

import app.net.HttpClient;
import app.net.ResultCallback;
import app.session.SessionStore;
import app.util.LoadingHelper;
import app.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class ReportBottomFragment extends BaseFragment {

    private PaperModel paperModel;
    private View rootView;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_report_bottom;
    }

    /**
     * 申请降重接口
     */
    private void requestReduceRepeat() {
        String orderId = paperModel.orderId;
        // Only request when a user is logged in and the order is known
        if (SessionStore.instance.getLoginModel() == null || TextUtils.isEmpty(orderId)) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        // The callback type tells the client to deliver the response data as a ReduceRepeatModel.
        HttpClient.postForm(this, "https://api.docsite.example/reduce/getInfo", params, new ResultCallback<ReduceRepeatModel>() {
            @Override
            public void success(String message, ReduceRepeatModel data) {
                LoadingHelper.hideLoading();
                Intent intent = new Intent(getActivity(), SmartReduceActivity.class);
                intent.putExtra("REDUCE_REPEAT_MODEL", data);
                startActivity(intent);
            }

            @Override
            public void fail(Integer code, String message) {
                LoadingHelper.hideLoading();
                ToastUtil.show(message);
            }
        });
        // Shown after the request is queued; success and fail both hide it.
        LoadingHelper.showLoading(getActivity());
    }

    @Override
    public void initView() {
        rootView = super.rootView.findViewById(R.id.rootView);
        Bundle bundle = getArguments();
        if (bundle != null) {
            paperModel = (PaperModel) bundle.getSerializable("PAPER_MODEL");
        } else {
            // Fallback when the fragment was created without arguments; same key as the bundle
            // lookup.
            paperModel = (PaperModel) getActivity().getIntent().getSerializableExtra("PAPER_MODEL");
        }
        // With no model the button gets no listener, so requestReduceRepeat never runs and
        // paperModel is non-null whenever it does.
        if (paperModel == null) {
            return;
        }
        super.rootView.findViewById(R.id.btn_continue_reduce).setOnClickListener(this::onReduceClick);

    }

    private void onReduceClick(View view) {
        requestReduceRepeat();
    }

}
