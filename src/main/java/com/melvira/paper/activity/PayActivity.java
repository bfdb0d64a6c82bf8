/*
 * Checkout for an existing order. Product name, price and a struck-through original price come
 * from intent extras, and the user picks WeChat or Alipay. submitOrder posts the order id and
 * channel to the pay endpoint, and startPay hands the returned data to the matching SDK. Alipay
 * runs on a background thread and reports back on the UI thread. A success opens
 * PaySucceedActivity and finishes this screen, and back or the header's left button first asks for
 * confirmation.
 */
package com.melvira.paper.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.net.HttpClient;
import app.net.ResultCallback;
import app.share.wechat.WeChatShare;
import app.util.AppNavigator;
import app.util.LoadingHelper;
import app.util.ToastUtil;

import com.alipay.sdk.app.PayTask;
import com.melvira.paper.R;
import com.melvira.paper.event.PaySucceedEvent;
import com.melvira.paper.model.PayResultModel;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PayActivity extends BaseActivity {

    public RadioButton wechatRadio;
    public RadioButton alipayRadio;

    public TextView productNameView;
    public TextView priceView;
    public TextView realPriceView;

    public String orderId;
    public String payPrice;
    public String productName;
    public String realPrice;
    /**
     * The "TYPE" extra: 0 selects per-paper pricing text and any other value member pricing; it is
     * forwarded to the success page.
     */
    public int payType;
    /**
     * Suffix after the slash in per-paper pricing; when empty, "篇" is used.
     */
    public String unit;

    @Override
    public int getLayoutId() {
        return R.layout.activity_pay;
    }

    @Override
    public void initView() {
        orderId = getIntent().getStringExtra("ORDER_ID");
        payPrice = getIntent().getStringExtra("PAY_PRICE");
        realPrice = getIntent().getStringExtra("REAL_PRICE");
        productName = getIntent().getStringExtra("productName");
        payType = getIntent().getIntExtra("TYPE",0);
        unit = getIntent().getStringExtra("unit");
        productNameView = findViewById(R.id.name);
        priceView = findViewById(R.id.price);
        realPriceView = findViewById(R.id.real_price);
        wechatRadio = findViewById(R.id.btn_wechat);
        alipayRadio = findViewById(R.id.btn_alipay);

        headView.getTitleView().setText(R.string.text_upload_paper_order);
        if(payType == 0){
            productNameView.setText(getString(R.string.text_paper_detect));
            // Example: payPrice "9.9" with no unit shows "￥9.9/篇".
            priceView.setText("￥" + payPrice+"/" +(TextUtils.isEmpty(unit) ? "篇":unit));
        }else {
            // For a non-zero type, an empty productName falls back to the member string, and
            // payPrice "30" shows "30元".
            productNameView.setText(TextUtils.isEmpty(productName) ? getString(R.string.text_paper_detect_member) : productName);
            priceView.setText(payPrice+"元");
        }
        realPriceView.setText(realPrice);

        // 划掉商品的价格
        realPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        // The two rows act as a radio group by hand, each checking its own button and clearing the
        // other; submitOrder reads only these two buttons.
        findViewById(R.id.pay_wechat_layout).setOnClickListener(v -> {
            wechatRadio.setChecked(true);
            alipayRadio.setChecked(false);
        });

        findViewById(R.id.pay_alipay_layout).setOnClickListener(v -> {
            wechatRadio.setChecked(false);
            alipayRadio.setChecked(true);
        });

        findViewById(R.id.btn_pay).setOnClickListener(v -> {
            submitOrder();
        });
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    public void onClickLeft() {
        showExitDialog();
    }

    public final void showExitDialog() {
        // Confirm dismisses and finishes the activity, while cancel only dismisses.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_force_logout, null, false);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .create();
        dialogView.findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            dialog.dismiss();
            finish();
        });

        dialogView.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            dialog.dismiss();
        });

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        // With both flags off, the dialog closes only through its two buttons, not by back or an
        // outside tap.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // Width is three quarters of the screen, e.g. 1080 px gives 810 px; it is set after show.
        dialog.getWindow().setLayout(AppNavigator.getScreenWidth() * 3 / 4, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public final void submitOrder() {
        Map<String, String> params = new HashMap<>(10);
        params.put("orderId", orderId);
        params.put("source", "app");
        params.put("openid", "");
        // Channel "1" is WeChat and "2" is Alipay; with neither checked no channel key is sent,
        // and since Alipay is put second its value would replace WeChat's.
        if (wechatRadio.isChecked()) {
            params.put("channel", "1");
        }
        if (alipayRadio.isChecked()) {
            params.put("channel", "2");
        }
        HttpClient.postForm(PayActivity.this, "https://api.docservice.example/pay/order", params, new ResultCallback<PayResultModel>() {
            @Override
            public void success(String message, PayResultModel data) {
                startPay(data);
            }

            @Override
            public void fail(Integer code, String message) {
                ToastUtil.show(message);
            }
        });
        // Shown after postForm returns, while the request is in flight.
        LoadingHelper.showLoading(this);
    }

    public final void startPay(PayResultModel data) {
        // The branch follows the channel returned by the server, not the radio buttons: 1 goes to
        // WeChat and any other value to Alipay on a new thread.
        if (data.channel == 1) {
            // 微信支付
            WeChatShare.payWeChat(this, data);
        } else {
            // 阿里支付
            new Thread(() -> {
                // payByAlipay waits on payV2 for its result, so it runs off the UI thread.
                payByAlipay(data);
            }).start();
        }
    }

    // 阿里支付，注意实现在线程中
    public final void payByAlipay(PayResultModel payResultModel) {
        PayTask alipay = new PayTask(this);
        String orderInfo = payResultModel.payInfoStr;
        Map<String, String> result = alipay.payV2(orderInfo, true);
        String resultInfo = result.get("result"); // 订单信息
        String resultStatus = result.get("resultStatus"); // 订单状态码
        // 回到主线程处理支付结果
        runOnUiThread(() -> {
            // Only a resultStatus of "9000" counts as success; TextUtils.equals treats a missing
            // status as a non-match.
            if (TextUtils.equals(resultStatus, "9000")) {
                // 跳转支付成功页面
                goToPaySucceed();
            } else {
                ToastUtil.show("支付失败!");
            }
        });
    }

    /**
     * The success page receives payType to choose its text, and this screen finishes so back does
     * not return to checkout.
     */
    public final void goToPaySucceed() {
        Intent intent = new Intent(PayActivity.this, PaySucceedActivity.class);
        intent.putExtra("TYPE",payType);
        startActivity(intent);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void paySucceedEvent(PaySucceedEvent event) {
        // The success page posts this event again while this screen is finishing
        if (!isFinishing()) goToPaySucceed();
    }
}
