/*
 * Binds file rows from FileModel items, showing a file name taken from the path along with time
 * and size. When hasFooter is set, the last row shows the footer view instead of content.
 */
package com.melvira.paper.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvira.paper.R;
import com.melvira.paper.model.FileModel;

public class FileDirectoryAdapter extends BaseRecyclerViewAdapter<FileModel, FileDirectoryAdapter.ViewHolder>{

    @Override
    public void bindItem(ViewHolder holder, int position) {
        if(hasFooter && position == getItemCount() - 1){
            holder.contentView.setVisibility(View.GONE);
            holder.lastView.setVisibility(View.VISIBLE);
        }else{
            holder.contentView.setVisibility(View.VISIBLE);
            holder.lastView.setVisibility(View.GONE);
            final FileModel fileModel = getItems().get(position);
            // The name is the last "/"-separated segment of the absolute path, so
            // "/data/docs/report.docx" gives "report.docx".
            final String[] pathArr = fileModel.file.getAbsolutePath().split("/");
            holder.fileNameTextView.setText(pathArr[pathArr.length - 1]);
            holder.timeTextView.setText(fileModel.time);
            holder.sizeTextView.setText(fileModel.size);
            // The divider is hidden only on the final row: with 3 files and no footer, position 2
            // hides it, but with a footer the last position is the footer, so every file row keeps
            // its divider.
            holder.dividerView.setVisibility(position == getItemCount() - 1 ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_file_directory;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View contentView;
        public View lastView;
        public TextView fileNameTextView;
        public TextView timeTextView;
        public TextView sizeTextView;
        public View dividerView;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.contentView);
            lastView = itemView.findViewById(R.id.lastView);
            fileNameTextView = itemView.findViewById(R.id.fileNameTextView);
            timeTextView = itemView.findViewById(R.id.timeTextView);
            sizeTextView = itemView.findViewById(R.id.sizeTextView);
            dividerView = itemView.findViewById(R.id.dividerView);
        }
    }
}
