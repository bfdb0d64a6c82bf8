package com.melvira.paper.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.melvira.paper.R;
import com.melvira.paper.activity.SmartReduceActivity;
import com.melvira.paper.model.PaperModel;
import com.melvira.paper.model.ReduceRepeatModel;
import com.melvira.paper.net.AppNet;

import account.UserSession;

import util.LoadingDialog;
import util.ToastUtil;

/**
 * Bottom bar of a paper report screen; its button requests a reduce-repeat job for the shown
 * order.
 */
public class ReportBottomFragment extends BaseFragment {

    private PaperModel paperModel;
    private View rootView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_report_bottom;
    }

    /**
     * 申请降重接口
     */
    private void requestReduceRepeat() {
        String orderId = paperModel.orderId;
        // Only request when a user is logged in and the order is known
        if (UserSession.instance.getLoginUid() == null || TextUtils.isEmpty(orderId)) {
            return;
        }

        // The callbacks dismiss the loading dialog on both success and failure, so it never stays
        // on screen after a reply.
        AppNet.request(AppNet.getService().reduceRepeat(orderId, AppNet.getCommonParams(getActivity())), new AppNet.ResultCallback<ReduceRepeatModel>() {
            @Override
            public void onSuccess(ReduceRepeatModel data) {
                LoadingDialog.dismiss();
                Intent intent = new Intent(getActivity(), SmartReduceActivity.class);
                intent.putExtra("REDUCE_REPEAT_MODEL", data);
                startActivity(intent);
            }

            @Override
            public void onFail(AppNet.ServerError error) {
                LoadingDialog.dismiss();
                ToastUtil.show(error.getMessage());
            }
        });
        // Shown after the request is queued; an early return above skips it, so no dialog appears
        // for a missing user or order.
        LoadingDialog.show(getActivity());
    }

    @Override
    protected void initView() {
        rootView = contentView.findViewById(R.id.rootView);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Fragment arguments take precedence; the host activity's intent is only the fallback.
            paperModel = (PaperModel) bundle.getSerializable("PAPER_MODEL");
        } else {
            paperModel = (PaperModel) getActivity().getIntent().getSerializableExtra("PAPER_MODEL");
        }
        // Without a model the button gets no click listener and does nothing.
        if (paperModel == null) {
            return;
        }
        contentView.findViewById(R.id.btn_continue_reduce).setOnClickListener(this::onReduceClick);

    }

    private void onReduceClick(View view) {
        requestReduceRepeat();
    }

}
