/*
 * Shows the summary of a reduction order and lets the user pay for it. initView reads the
 * ReduceRepeatModel from the REDUCE_REPEAT_MODEL extra and fills in the order id, title, author,
 * word count and price. It closes with an error toast when the model or its orderInfo is missing.
 * The pay button passes the order's id, amounts and type to PayActivity. Leaving by back or by the
 * header's left button goes through a confirm dialog, and a delivered PaySucceedEvent closes the
 * screen.
 */
package com.melvira.paper.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.util.AppNavigator;
import app.util.ToastUtil;

import com.melvira.paper.R;
import com.melvira.paper.event.PaySucceedEvent;
import com.melvira.paper.model.ReduceRepeatModel;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 消除重复率
 */
public class SmartReduceActivity extends BaseActivity {
    public TextView orderIdView;
    public TextView titleView;
    public TextView authorView;
    public TextView wordCountView;
    public TextView priceView;
    public ImageView coverImage;

    /**
     * Set once in initView from the Intent; the pay button reads its orderInfo later.
     */
    public ReduceRepeatModel reduceRepeatModel;

    @Override
    public int getLayoutId() {
        return R.layout.activity_smart_reduce;
    }

    @Override
    public void initView() {
        reduceRepeatModel = (ReduceRepeatModel) getIntent().getSerializableExtra("REDUCE_REPEAT_MODEL");
        orderIdView = findViewById(R.id.text_order_id);
        titleView = findViewById(R.id.text_paper_title);
        authorView = findViewById(R.id.text_author);
        wordCountView = findViewById(R.id.text_word_count);
        priceView = findViewById(R.id.text_order_price);
        coverImage = findViewById(R.id.image_cover);

        headView.getTitleView().setText(R.string.smart_reduce);
        // The cover is the screen width minus 100 dp wide, with its height kept at a 900:608
        // ratio. For example, on a 1080 px screen at 3x density it is 1080 − 300 = 780 px wide and
        // 780 * 608 / 900 = 526 px high, after integer division.
        LinearLayout.LayoutParams boardParams = (LinearLayout.LayoutParams) coverImage.getLayoutParams();
        boardParams.width = AppNavigator.getScreenWidth() - AppNavigator.dpToPx(100.0F);
        boardParams.height = boardParams.width * 608 / 900;
        coverImage.setLayoutParams(boardParams);

        if (reduceRepeatModel != null && reduceRepeatModel.orderInfo != null) {
            orderIdView.setText(reduceRepeatModel.orderInfo.orderId);
            // Appending "" turns each field into a String for setText, whatever its declared type.
            titleView.setText(reduceRepeatModel.title + "");
            authorView.setText(reduceRepeatModel.author + "");
            wordCountView.setText(reduceRepeatModel.wordCount + "");
            priceView.setText(reduceRepeatModel.price + "");
        } else {
            // Returning here skips the pay button listener, which reads orderInfo.
            ToastUtil.show("数据有误");
            finish();
            return;
        }

        findViewById(R.id.button_pay).setOnClickListener(view -> {
            Intent intent = new Intent(this, PayActivity.class);
            // Every value comes from orderInfo, which was checked non-null above before the
            // listener was attached.
            intent.putExtra("ORDER_ID", reduceRepeatModel.orderInfo.orderId);
            intent.putExtra("PAY_PRICE", reduceRepeatModel.orderInfo.payAmount);
            intent.putExtra("REAL_PRICE", reduceRepeatModel.orderInfo.costAmount);
            intent.putExtra("TYPE", reduceRepeatModel.orderInfo.type);
            startActivity(intent);
        });
    }

    /**
     * Only Exit closes the activity; Continue just closes the dialog. The flags below stop back
     * presses and outside touches from dismissing it.
     */
    public final void showExitDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_exit, null, false);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .create();

        dialogView.findViewById(R.id.button_exit).setOnClickListener(view -> {
            dialog.dismiss();
            finish();
        });
        dialogView.findViewById(R.id.button_continue).setOnClickListener(view -> {
            dialog.dismiss();
        });

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        int width = AppNavigator.getScreenWidth() * 3 / 4;
        dialog.getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Back no longer finishes directly; it opens the exit confirmation instead.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    public void onClickLeft() {
        showExitDialog();
    }

    /**
     * Delivered on the main thread; a successful payment ends this order screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void paySucceedEvent(PaySucceedEvent event) {
        finish();
    }
}
