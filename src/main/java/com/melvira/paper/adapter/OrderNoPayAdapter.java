/*
 * Binds unpaid order rows in a RecyclerView and lets the user cancel or pay each order. bindItem
 * fills a row from the OrderModel at its position, or shows the footer view on the last row when
 * hasFooter is set. The cancel button opens a confirmation dialog from showCancelDialog, which on
 * confirm calls cancelOrder to send a form POST and report the result by toast. The pay button
 * starts PayActivity with the order's id, prices and a type flag.
 */
package com.melvira.paper.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.net.HttpClient;
import app.net.ResultCallback;
import app.util.AppNavigator;
import app.util.ToastUtil;

import com.melvira.paper.R;
import com.melvira.paper.activity.PayActivity;
import com.melvira.paper.event.OrderCancelEvent;
import com.melvira.paper.model.OrderModel;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 未完成订单适配器
 */
public class OrderNoPayAdapter extends BaseRecyclerViewAdapter<OrderModel, OrderNoPayAdapter.ViewHolder> {


    /**
     * All binding goes through bindItem so this adapter and its siblings share one code path.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public void bindItem(ViewHolder holder, int position) {
        // When hasFooter is set, the last adapter position is the footer row: only lastView is
        // shown, and the method returns before reading getItems(), so no model is looked up for
        // it.
        if (hasFooter && position == getItemCount() - 1) {
            holder.contentView.setVisibility(View.GONE);
            holder.lastView.setVisibility(View.VISIBLE);
            return;
        } else {
            // Both visibilities are restored for order rows, because a recycled holder that last
            // showed the footer would otherwise keep its content hidden.
            holder.contentView.setVisibility(View.VISIBLE);
            holder.lastView.setVisibility(View.GONE);
        }

        OrderModel model = getItems().get(position);
        holder.titleTextView.setText("标题：" + model.title);
        holder.orderNoTextView.setText("订单号: " + model.orderIdStr);
        holder.timeTextView.setText("时间: " + model.createTime);
        holder.priceTextView.setText("￥" + model.realpay);
        holder.typeTextView.setText(model.type + "");
        Context mContext = holder.itemView.getContext();
        // The row's type is styled by comparing it with a string resource; both branches set text
        // color and background, so a recycled holder never keeps the other style.
        String publishType = mContext.getString(R.string.paper_publish_type);
        if (publishType.equals(model.type)) {
            holder.typeTextView.setTextColor(ContextCompat.getColor(mContext, R.color.textcolor7));
            holder.typeTextView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.item_drawable_bg5));
        } else {
            holder.typeTextView.setTextColor(ContextCompat.getColor(mContext, R.color.textcolor8));
            holder.typeTextView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.item_drawable_bg6));
        }

        // Listeners are replaced on every bind and capture this row's model, so a recycled holder
        // acts on the order it currently shows.
        holder.cancelOrderButton.setOnClickListener(v -> showCancelDialog(mContext, model.orderId));

        holder.payButton.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, PayActivity.class);
            intent.putExtra("ORDER_ID", model.orderId);
            intent.putExtra("PAY_PRICE", model.realpay);
            intent.putExtra("REAL_PRICE", model.price);
            // TYPE is 0 when the order's type equals the resource string and 1 for any other
            // value, including null.
            intent.putExtra("TYPE", !publishType.equals(model.type) ? 1 : 0);
            mContext.startActivity(intent);
        });
    }

    /**
     * Builds a confirm dialog with a transparent background from layout_be_sure_dialog; cancelBtn
     * only closes it, while okBtn closes it and then calls cancelOrder with the given id.
     */
    public final void showCancelDialog(Context context, final String orderId) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.layout_be_sure_dialog, null, false);
        AlertDialog dialog = new AlertDialog.Builder(context).setView(dialogView).create();
        dialogView.findViewById(R.id.cancelBtn).setOnClickListener(v -> dialog.dismiss());
        dialogView.findViewById(R.id.okBtn).setOnClickListener(v -> {
            dialog.dismiss();
            cancelOrder(orderId);
        });
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        // With both flags false, only the two buttons dismiss the dialog; touching outside it or
        // pressing back does nothing.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // Width is three quarters of the screen and is set after show() so the dialog's own sizing
        // does not replace it; a 1080 px screen gives 1080 * 3 / 4 = 810 px.
        dialog.getWindow().setLayout(AppNavigator.getScreenWidth() * 3 / 4, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Sends the order id as a single form field; fail ignores its code and message and shows the
     * same toast for every error.
     */
    public final void cancelOrder(String orderId) {
        Map<String, String> params = new HashMap<>(10);
        params.put("orderId", orderId);
        HttpClient.postForm(this, "https://api.service.example/order/cancel", params, new ResultCallback<String>() {
            @Override
            public void fail(Integer errCode, String msg) {
                ToastUtil.showToast("取消订单失败");
            }

            @Override
            public void success(String message, String data) {
                ToastUtil.showToast("取消订单成功");
                // The item stays in this adapter; the OrderCancelEvent posted on the event bus is the
                // only signal that a cancel succeeded.
                EventBus.getDefault().post(new OrderCancelEvent());
            }
        });
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_of_order_no_pay;
    }

    /**
     * The type label is read from the view with id paperAuthorText.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View contentView, lastView;
        public TextView orderNoTextView, timeTextView, priceTextView, titleTextView, typeTextView;
        public Button cancelOrderButton, payButton;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.contentRootLayout);
            lastView = itemView.findViewById(R.id.lastMsgText);

            typeTextView = itemView.findViewById(R.id.paperAuthorText);
            titleTextView = itemView.findViewById(R.id.paperTitleText);
            orderNoTextView = itemView.findViewById(R.id.paperPaperNoText);
            timeTextView = itemView.findViewById(R.id.paperTimeText);
            priceTextView = itemView.findViewById(R.id.paperPriceText);

            cancelOrderButton = itemView.findViewById(R.id.cancelOrderBtn);
            payButton = itemView.findViewById(R.id.payBtn);
        }
    }
}
