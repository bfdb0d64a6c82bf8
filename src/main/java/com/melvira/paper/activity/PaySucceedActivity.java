/*
 * Confirmation screen after payment. Its first step in initView posts PaySucceedEvent, so
 * subscribed screens such as the upload flow and checkout react to the payment. It then shows the
 * coupon hint only when COUPON_PAY is true and picks the result text by TYPE, where 0 means the
 * paper-check text and any other value means the VIP text.
 */
package com.melvira.paper.activity;

import android.view.View;
import android.widget.TextView;

import com.melvira.paper.R;
import com.melvira.paper.event.PaySucceedEvent;

import org.greenrobot.eventbus.EventBus;

public class PaySucceedActivity extends BaseActivity {

    public TextView couponHintView;
    public TextView resultView;
    public int payType;

    @Override
    public int getLayoutId() {
        return R.layout.activity_pay_succeed;
    }

    @Override
    public void initView() {
        EventBus.getDefault().post(new PaySucceedEvent());
        boolean isCouponPay = getIntent().getBooleanExtra("COUPON_PAY", false);
        String orderId = getIntent().getStringExtra("ORDER_ID");
        payType = getIntent().getIntExtra("TYPE",0);
        headView.getTitleView().setText(R.string.text_pay_succeed);

        couponHintView = findViewById(R.id.coupon_hint);
        resultView = findViewById(R.id.succeed_hint);

        // INVISIBLE keeps the hint's space in the layout when it is hidden.
        couponHintView.setVisibility(isCouponPay ? View.VISIBLE : View.INVISIBLE);
        resultView.setText(payType == 0 ? R.string.text_pay_paper_result : R.string.vip_open_success);
        findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            finish();
        });
    }
}
