/*
 * Binds completed order rows in a RecyclerView for display only. bindItem shows the footer view on
 * the last row when hasFooter is set, and otherwise fills title, order number, time, paid amount
 * and a type label from the OrderModel at that position. Unlike the unpaid-order list, these rows
 * have no buttons and set no click listeners.
 */
package com.melvira.paper.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melvira.paper.R;
import com.melvira.paper.model.OrderModel;

/**
 * 已完成订单适配器
 */
public class OrderPayedAdapter extends BaseRecyclerViewAdapter<OrderModel, OrderPayedAdapter.ViewHolder> {

    @Override
    public void bindItem(ViewHolder holder, int position) {
        // The footer row returns before getItems() is read; the else branch resets both
        // visibilities because holders are recycled between footer and order rows.
        if (hasFooter && position == getItemCount() - 1) {
            holder.contentView.setVisibility(View.GONE);
            holder.lastView.setVisibility(View.VISIBLE);
            return;
        } else {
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
        String publishType = mContext.getString(R.string.paper_publish_type);
        // Type labels equal to the paper_publish_type string get textcolor7 on item_drawable_bg5,
        // and all others get textcolor8 on item_drawable_bg6; setting both branches clears styling
        // left by an earlier bind.
        if (publishType.equals(model.type)) {
            holder.typeTextView.setTextColor(ContextCompat.getColor(mContext, R.color.textcolor7));
            holder.typeTextView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.item_drawable_bg5));
        } else {
            holder.typeTextView.setTextColor(ContextCompat.getColor(mContext, R.color.textcolor8));
            holder.typeTextView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.item_drawable_bg6));
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_of_order_payed;
    }

    /**
     * Holds the looked-up views; the type label is the view with id paperAuthorText.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View contentView, lastView;
        public TextView orderNoTextView, timeTextView, priceTextView, titleTextView, typeTextView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.contentRootLayout);
            lastView = itemView.findViewById(R.id.lastMsgText);

            typeTextView = itemView.findViewById(R.id.paperAuthorText);
            titleTextView = itemView.findViewById(R.id.paperTitleText);
            orderNoTextView = itemView.findViewById(R.id.paperPaperNoText);
            timeTextView = itemView.findViewById(R.id.paperTimeText);
            priceTextView = itemView.findViewById(R.id.paperPriceText);
        }
    }
}
