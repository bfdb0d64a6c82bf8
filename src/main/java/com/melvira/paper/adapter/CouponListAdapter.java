/*
 * Binds coupon rows from CouponModel items, showing amount, unit, description, name and expiry
 * text. When hasFooter is set, the last row shows the footer view instead.
 */
package com.melvira.paper.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvira.paper.R;
import com.melvira.paper.model.CouponModel;

public class CouponListAdapter extends BaseRecyclerViewAdapter<CouponModel, CouponListAdapter.ViewHolder> {

    @Override
    public void bindItem(ViewHolder holder, int position) {
        // With hasFooter and 2 coupons, getItemCount is 3, so position 2 is the footer and
        // positions 0 and 1 read from the list.
        if (hasFooter && position == getItemCount() - 1) {
            holder.contentView.setVisibility(View.GONE);
            holder.lastView.setVisibility(View.VISIBLE);
        } else {
            holder.contentView.setVisibility(View.VISIBLE);
            holder.lastView.setVisibility(View.GONE);
            final CouponModel couponModel = getItems().get(position);
            // The "" prefix turns each field into a String, so setText receives text whatever the
            // field's type; a null field shows as "null".
            holder.numTextView.setText("" + couponModel.coupon);
            holder.unitTextView.setText("" + couponModel.unit);
            holder.couponDescTextView.setText("" + couponModel.couponDesc);
            // couponLimitTextView displays couponName.
            holder.couponLimitTextView.setText("" + couponModel.couponName);
            holder.timeTextView.setText("有效期：" + couponModel.expirationTime);
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_coupon;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View contentView;
        public View lastView;
        public TextView numTextView;
        public TextView unitTextView;
        public TextView couponDescTextView;
        public TextView couponTypeTextView;
        public TextView couponLimitTextView;
        public TextView timeTextView;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.contentView);
            lastView = itemView.findViewById(R.id.lastView);
            numTextView = itemView.findViewById(R.id.numTextView);
            unitTextView = itemView.findViewById(R.id.unitTextView);
            couponDescTextView = itemView.findViewById(R.id.couponDescTextView);
            couponTypeTextView = itemView.findViewById(R.id.couponTypeTextView);
            couponLimitTextView = itemView.findViewById(R.id.couponLimitTextView);
            // timeTextView is bound to the couponTimeTextView id in the layout.
            timeTextView = itemView.findViewById(R.id.couponTimeTextView);
        }
    }

}
