/*
 * Binds check-report rows for PaperModel items, showing title, author, time and a status label,
 * plus a report button only for finished checks. It overrides onBindViewHolder itself, so the base
 * row click is never installed and the item listener fires only from the report button. bindItem
 * is left empty because the override does all the binding.
 */
package com.melvira.paper.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvira.paper.R;
import com.melvira.paper.model.PaperModel;

public class CheckReportAdapter extends BaseRecyclerViewAdapter<PaperModel, CheckReportAdapter.ViewHolder>{
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // When hasFooter is set, the last position is the footer row, which shows lastView in
        // place of the content.
        if(hasFooter && position == getItemCount() - 1){
            holder.contentView.setVisibility(View.GONE);
            holder.lastView.setVisibility(View.VISIBLE);
        }else{
            holder.contentView.setVisibility(View.VISIBLE);
            holder.lastView.setVisibility(View.GONE);
            final PaperModel paperModel = getItems().get(position);
            holder.titleTextView.setText("标题：" + paperModel.title);
            holder.authorTextView.setText("作者：" + paperModel.author);
            holder.timeTextView.setText("时间：" + paperModel.createTime);
            // The report button is hidden first because a recycled holder may still show it from
            // an earlier status-2 row.
            holder.reportTextView.setVisibility(View.GONE);
            // Status 2 shows the checked label and the report button, 3 shows the error label, and
            // any other value shows the in-progress label.
            switch (paperModel.status){
                case 2:{  // 检测成功
                    holder.checkingTextView.setText("已检测");
                    holder.reportTextView.setVisibility(View.VISIBLE);
                    break;
                }
                case 3:{ // 检测失败
                    holder.checkingTextView.setText("检测出错");
                    break;
                }
                default:{  // 等待检测
                    holder.checkingTextView.setText("检测中");
                    break;
                }
            }
            // The listener is attached on every bind, but a GONE button receives no taps, so in
            // practice only status-2 rows report clicks.
            holder.reportTextView.setOnClickListener(v -> {
                if(onItemClickListener != null){
                    onItemClickListener.onItemClick(position);
                }
            });
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_check_report;
    }

    @Override
    public void bindItem(ViewHolder holder, int position) {

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View contentView;
        public View lastView;
        public TextView checkingTextView;
        public TextView titleTextView;
        public TextView authorTextView;
        public TextView timeTextView;
        public TextView reportTextView;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.contentView);
            lastView = itemView.findViewById(R.id.lastView);
            checkingTextView = itemView.findViewById(R.id.checkingTextView);
            titleTextView = itemView.findViewById(R.id.titleTextView);
            authorTextView = itemView.findViewById(R.id.authorTextView);
            timeTextView = itemView.findViewById(R.id.timeTextView);
            reportTextView = itemView.findViewById(R.id.reportTextView);
        }
    }

}
