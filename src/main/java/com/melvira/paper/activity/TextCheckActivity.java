/*
 * Collects a title, an author and a body of text, then submits them either as a paper task or as a
 * reduction task. The TYPE extra that startUp puts in decides which: 0 for paper, 1 for reduction.
 * Both paths use buildSubmitParams for validation and form fields, then route on the server's
 * reply. An order that is already paid goes to PaySucceedActivity; otherwise a paper task opens
 * PayActivity directly and a reduction opens SmartReduceActivity first. A delivered
 * PaySucceedEvent closes the form.
 */
package com.melvira.paper.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import app.net.HttpClient;
import app.net.ResultCallback;
import app.util.LoadingHelper;
import app.util.ToastUtil;

import com.melvira.paper.R;
import com.melvira.paper.event.PaySucceedEvent;
import com.melvira.paper.model.CheckRepeatModel;
import com.melvira.paper.model.ReduceRepeatModel;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 文本检测、文本减重
 */
public class TextCheckActivity extends BaseActivity {
    public EditText titleEdit;
    public EditText authorEdit;
    public EditText contentEdit;

    /**
     * 0 submits a paper task and 1 a reduction task; with any other value the submit button does
     * nothing.
     */
    public int checkType;

    public static void startUp(Context context, int type) {
        Intent intent = new Intent(context, TextCheckActivity.class);
        intent.putExtra("TYPE", type);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_text_check;
    }

    @Override
    public void initView() {
        checkType = getIntent().getIntExtra("TYPE", 0);
        // Type 0 gets the test_paper title, and every other value gets test_reduce.
        headView.getTitleView().setText(checkType == 0 ? R.string.test_paper : R.string.test_reduce);
        titleEdit = findViewById(R.id.edit_title);
        authorEdit = findViewById(R.id.edit_author);
        contentEdit = findViewById(R.id.edit_paper_content);
        findViewById(R.id.button_submit).setOnClickListener(view -> {
            //提交论文
            if (checkType == 0) {
                submitPaperTask();
            }
            //提交减重
            if (checkType == 1) {
                submitReduceTask();
            }
        });
    }

    /**
     * Checks title, author and content in that order, all trimmed first; the first failure is
     * toasted and null is returned so the caller stops. Content must be at least 1000 chars long
     * after trimming: 999 fails and 1000 passes. length() counts UTF-16 units, so each common
     * Chinese character counts once.
     */
    public final Map<String, String> buildSubmitParams() {
        String title = titleEdit.getText().toString().trim();
        String author = authorEdit.getText().toString().trim();
        String content = contentEdit.getText().toString().trim();

        if (TextUtils.isEmpty(title)) {
            ToastUtil.show("请输入论文标题");
            return null;
        }
        if (TextUtils.isEmpty(author)) {
            ToastUtil.show("请输入作者名称");
            return null;
        }
        if (TextUtils.isEmpty(content)) {
            ToastUtil.show("请输入文本");
            return null;
        }
        if (content.length() < 1000) {
            ToastUtil.show("字数不能低于1000字");
            return null;
        }
        Map<String, String> params = new HashMap<>(10);
        params.put("title", title);
        params.put("author", author);
        params.put("content", content);
        // fileId is sent as the fixed value "0" for every text submission.
        params.put("fileId", "0");
        return params;
    }

    //提交论文
    public final void submitPaperTask() {
        Map<String, String> params = buildSubmitParams();
        if (params == null) {
            return;
        }
        HttpClient.postForm(this, "https://api.docsite.example/paper/submitTask", params, new ResultCallback<CheckRepeatModel>() {
            @Override
            public void success(String message, CheckRepeatModel checkRepeatModel) {
                // When payed is true, PaySucceedActivity gets COUPON_PAY true and this screen's
                // checkType as TYPE. The unpaid branch passes the server's type instead.
                if (checkRepeatModel.payed) {
                    Intent intent = new Intent(TextCheckActivity.this, PaySucceedActivity.class);
                    intent.putExtra("COUPON_PAY", true);
                    intent.putExtra("TYPE", checkType);
                    intent.putExtra("ORDER_ID", checkRepeatModel.orderId);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(TextCheckActivity.this, PayActivity.class);
                    intent.putExtra("ORDER_ID", checkRepeatModel.orderId);  //订单ID
                    intent.putExtra("PAY_PRICE", checkRepeatModel.payAmount);  //支付金额
                    intent.putExtra("REAL_PRICE", checkRepeatModel.costAmount);  //原始金额
                    intent.putExtra("productName", checkRepeatModel.productName);  //商品名称
                    intent.putExtra("TYPE", checkRepeatModel.type);
                    // unit is converted to a String by appending "".
                    intent.putExtra("unit", checkRepeatModel.unit + "");
                    startActivity(intent);
                }
            }

            @Override
            public void fail(Integer errorCode, String errorMessage) {
                ToastUtil.show(errorMessage);
            }
        });
        LoadingHelper.showLoading(this);
    }

    public final void submitReduceTask() {
        Map<String, String> params = buildSubmitParams();
        if (params == null) {
            return;
        }

        HttpClient.postForm(this, "https://api.docsite.example/reduce/submitReduce", params,
                new ResultCallback<ReduceRepeatModel>() {
                    @Override
                    public void success(String message, ReduceRepeatModel reduceRepeatModel) {
                        // A reply without orderInfo has nothing to pay or show, so only an error
                        // toast appears and the form stays open.
                        if (reduceRepeatModel.orderInfo == null) {
                            ToastUtil.show(getString(R.string.api_param_error));
                        } else {
                             //是否支付过，如果支付过 跳转支付成功页面
                            if (reduceRepeatModel.orderInfo.payed) {
                                Intent intent = new Intent(TextCheckActivity.this, PaySucceedActivity.class);
                                intent.putExtra("COUPON_PAY", true);
                                intent.putExtra("TYPE", checkType);
                                intent.putExtra("ORDER_ID", reduceRepeatModel.orderInfo.orderId);
                                startActivity(intent);
                            } else {
                                // Unpaid reductions go to SmartReduceActivity, which shows the
                                // order and leads on to PayActivity.
                                Intent intent = new Intent(TextCheckActivity.this, SmartReduceActivity.class);
                                intent.putExtra("REDUCE_REPEAT_MODEL", reduceRepeatModel);
                                startActivity(intent);
                            }
                        }
                    }

                    @Override
                    public void fail(Integer errorCode, String errorMessage) {
                        ToastUtil.show(errorMessage);
                    }
                });
        LoadingHelper.showLoading(this);
    }

    /**
     * Delivered on the main thread; a successful payment from either path ends this form.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void paySucceedEvent(PaySucceedEvent event) {
        finish();
    }
}
