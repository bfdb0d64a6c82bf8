package com.melvira.paper.view.sugaradapter;

import android.content.Context;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A row of SugarAdapter showing items of type T; each subclass names its layout in a static MAPPER
 * field and has a (View) constructor.
 */
public abstract class SugarHolder<T> extends RecyclerView.ViewHolder {

    public interface Mapper {
        int getItemViewLayout();
    }

    public interface OnCreatedCallback<SH extends SugarHolder> {
        void onCreated(SH holder);
    }

    protected T mData;
    protected Context mContext;

    public SugarHolder(@NonNull View view) {
        super(view);
        mContext = view.getContext();
    }

    protected abstract void onBindData(T data, List<Object> payloads);

    void bindData(T data, List<Object> payloads) {
        mData = data;
        onBindData(data, payloads);
    }

    protected String getString(@StringRes int id) {
        return mContext.getString(id);
    }

    protected int getColor(@ColorRes int id) {
        return ContextCompat.getColor(mContext, id);
    }
}
