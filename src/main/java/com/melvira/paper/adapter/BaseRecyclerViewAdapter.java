/*
 * Base class for the app's list adapters. Subclasses supply a row layout and bindItem, while this
 * class creates view holders by reflection, counts rows and routes row taps to one listener. When
 * hasFooter is set and the list is non-empty, an extra footer row follows the items, and
 * subclasses check for the last position to draw it.
 */
package com.melvira.paper.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvira.paper.R;
import app.util.GenericTypeResolver;
import app.ui.widget.RoundedCornersTransform;
import com.bumptech.glide.request.RequestOptions;

import java.lang.reflect.Constructor;
import java.util.List;

public abstract class BaseRecyclerViewAdapter<M , T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T>{
    public List<M> items;
    /**
     * Shared image options for subclasses that load pictures: center crop, rounded corners of
     * radius 5, and the launcher icon as placeholder.
     */
    public RequestOptions requestOptions = new RequestOptions().centerCrop().transform(new RoundedCornersTransform(5)).placeholder(R.mipmap.ic_launcher);

    public abstract void bindItem(T holder, int position);

    public abstract @LayoutRes
    int getLayoutRes();

    public boolean hasFooter;
    public OnItemClickListener onItemClickListener;
    public interface OnItemClickListener{
        void onItemClick(int position);
    }

    public void setData(List<M> items, boolean hasFooter) {
        this.items = items;
        this.hasFooter = hasFooter;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The footer adds a row only when there are items: 3 items with a footer give 4 rows,
        // while a null or empty list gives 0 with or without a footer.
        return hasFooter ? ((items != null && items.size() != 0) ? (items.size() + 1) : 0) : (items != null && items.size() != 0 ? items.size() : 0);
    }

    @Override
    public void onBindViewHolder(@NonNull T holder, int position) {
        bindItem(holder, position);
        holder.itemView.setOnClickListener(view -> {
            // The footer row ignores taps; other rows report the position captured at bind time.
            if(hasFooter && position == getItemCount() - 1){
                return;
            }
            if(onItemClickListener != null){
                onItemClickListener.onItemClick(position);
            }
        });
    }

    @NonNull
    @Override
    public T onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(getLayoutRes(), null);
        // The view holder class is the adapter's second type argument
        final Class<?> tClass = GenericTypeResolver.getSuperTypeArgument(this, 1);
        try {
            // The holder class needs a public constructor taking one View; if lookup or
            // construction fails, the stack trace is printed and null is returned.
            Constructor<?> constructor = tClass.getConstructor(View.class);
            return (T) constructor.newInstance(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Leaves the current hasFooter setting unchanged.
     */
    public void replaceItems(List<M> items){
        this.items = items;
        notifyDataSetChanged();
    }

    public void appendItems(List<M> items, boolean hasFooter){
        this.hasFooter = hasFooter;
        // With no list yet, appending acts like replaceItems; otherwise the new items are added to
        // the list object already held, which is the one passed to setData or replaceItems.
        if(this.items == null){
            replaceItems(items);
        }else{
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public List<M> getItems() {
        return items;
    }
}
