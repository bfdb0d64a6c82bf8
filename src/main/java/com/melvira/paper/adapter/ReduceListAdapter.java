/*
 * Shows PaperModel rows with title, author, time and a status label, binding them directly in
 * onBindViewHolder. A footer view replaces the last row when hasFooter is set. Only rows with
 * status 2 show a report view, and a click on it is forwarded to onItemClickListener with that
 * row's position.
 */
package com.melvira.paper.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvira.paper.R;
import com.melvira.paper.model.PaperModel;

/**
 * 降重列表适配器
 */
public class ReduceListAdapter extends BaseRecyclerViewAdapter<PaperModel, ReduceListAdapter.ViewHolder> {

    /**
     * This adapter binds here directly, bypassing the empty bindItem below.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The footer row skips the model lookup; the else branch resets visibilities for holders
        // recycled from the footer.
        if (hasFooter && position == getItemCount() - 1) {
            holder.contentView.setVisibility(View.GONE);
            holder.lastView.setVisibility(View.VISIBLE);
            return;
        } else {
            holder.contentView.setVisibility(View.VISIBLE);
            holder.lastView.setVisibility(View.GONE);
        }

        PaperModel model = getItems().get(position);
        holder.titleTextView.setText("标题：" + model.title);
        holder.authorTextView.setText("作者：" + model.author);
        holder.timeTextView.setText("时间：" + model.createTime);

        // The report view is hidden first so that a holder recycled from a status 2 row does not
        // keep it visible; only case 2 shows it again.
        holder.reportTextView.setVisibility(View.GONE);
        switch (model.status) {
            case 0:
                holder.statusTextView.setText("未降重");
                break;
            case 1:
                holder.statusTextView.setText("降重中");
                break;
            case 2:
                holder.statusTextView.setText("已完成");
                holder.reportTextView.setVisibility(View.VISIBLE);
                break;
            // Any status outside 0 to 2, for example 3 or -1, gets the error label.
            default:
                holder.statusTextView.setText("降重错误");
                break;
        }

        // The listener is set even when the report view is hidden, and it passes the position
        // captured at bind time.
        holder.reportTextView.setOnClickListener(v -> onItemClickListener.onItemClick(position));
    }

    @Override
    public void bindItem(ViewHolder holder, int position) {

    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_of_reduce_list;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View contentView, lastView;
        public TextView titleTextView, authorTextView, timeTextView, statusTextView, reportTextView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.contentRootLayout);
            lastView = itemView.findViewById(R.id.lastMsgText);

            statusTextView = itemView.findViewById(R.id.paperStatusText);
            titleTextView = itemView.findViewById(R.id.paperTitleText);
            authorTextView = itemView.findViewById(R.id.paperWriterText);
            timeTextView = itemView.findViewById(R.id.paperTimeText);
            reportTextView = itemView.findViewById(R.id.paperReportText);
        }
    }
}
