/*
 * Binds home-screen paper rows from PaperModel items, showing title, author and creation time.
 * When hasFooter is set, the last row shows the footer text instead.
 */
package com.melvira.paper.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvira.paper.R;
import com.melvira.paper.model.PaperModel;

public class HomePaperAdapter extends BaseRecyclerViewAdapter<PaperModel, HomePaperAdapter.ViewHolder>{

    @Override
    public void bindItem(ViewHolder holder, int position) {
        // With hasFooter and 4 papers, getItemCount is 5, so position 4 shows lastTextView and
        // hides contentView; other positions index the list directly.
        if(hasFooter && position == getItemCount() - 1){
            holder.contentView.setVisibility(View.GONE);
            holder.lastTextView.setVisibility(View.VISIBLE);
        }else{
            holder.contentView.setVisibility(View.VISIBLE);
            holder.lastTextView.setVisibility(View.GONE);
            final PaperModel paperModel = getItems().get(position);
            holder.titleTextView.setText("论文题目: " + paperModel.title);
            holder.authorTextView.setText("作者: " + paperModel.author);
            // The empty-string prefix turns createTime into text whatever its type.
            holder.timeTextView.setText(""+paperModel.createTime);
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_home_paper;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View contentView;
        public TextView lastTextView;
        public TextView titleTextView;
        public TextView authorTextView;
        public TextView timeTextView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.contentView);
            // lastTextView is looked up by the lastView id, so that view in the layout must be a
            // TextView.
            lastTextView = itemView.findViewById(R.id.lastView);
            titleTextView = itemView.findViewById(R.id.titleTextView);
            authorTextView = itemView.findViewById(R.id.authorTextView);
            timeTextView = itemView.findViewById(R.id.timeTextView);
        }
    }
}
