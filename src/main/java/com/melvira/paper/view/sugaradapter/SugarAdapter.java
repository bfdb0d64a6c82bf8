/*
 * Built through Builder: add registers a holder under its item class, found by reflection,
 * addDispatcher lets a function choose the holder per item, and optional callbacks run on each new
 * holder. View types are assigned lazily: the first time getItemViewType meets a holder class, the
 * class gets the next index in mViewTypes, and onCreateViewHolder maps that index back to the
 * class. Each holder class needs a public static MAPPER field and a public constructor taking a
 * View.
 */
package com.melvira.paper.view.sugaradapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter over the caller's list (kept, not copied: callers change it and notify). An item is shown
 * by the added holder whose SugarHolder type argument is the item's class, or by the holder a
 * dispatcher picks for it, inflated from that holder's MAPPER layout.
 */
public class SugarAdapter extends RecyclerView.Adapter<SugarHolder> {

    /**
     * Chooses a holder class per item, so one item class can be shown by several layouts.
     */
    public interface Dispatcher<T> {
        Class<? extends SugarHolder<T>> dispatch(T data);
    }

    private final List<?> mList;
    /**
     * Keyed by the exact item class; an item whose class is a subclass of the registered one finds
     * no entry.
     */
    private final Map<Class<?>, Class<? extends SugarHolder>> mHolders = new HashMap<>();
    private final Map<Class<?>, Dispatcher> mDispatchers = new HashMap<>();
    private final Map<Class<? extends SugarHolder>, SugarHolder.OnCreatedCallback> mCallbacks = new HashMap<>();
    /**
     * The index is the view type; entries are only appended, so a type stays valid for the
     * adapter's lifetime.
     */
    private final List<Class<? extends SugarHolder>> mViewTypes = new ArrayList<>();

    private SugarAdapter(List<?> list) {
        mList = list;
    }

    public static final class Builder {
        private final SugarAdapter mAdapter;

        private Builder(List<?> list) {
            mAdapter = new SugarAdapter(list);
        }

        public static Builder with(@NonNull List<?> list) {
            return new Builder(list);
        }

        public <SH extends SugarHolder> Builder add(@NonNull Class<SH> holderClass) {
            // A second holder for the same item class replaces the first; the holder must extend
            // SugarHolder with a concrete class argument, or the casts in dataClassOf fail.
            mAdapter.mHolders.put(dataClassOf(holderClass), holderClass);
            return this;
        }

        public <SH extends SugarHolder> Builder add(@NonNull Class<SH> holderClass, SugarHolder.OnCreatedCallback<SH> callback) {
            add(holderClass);
            mAdapter.mCallbacks.put(holderClass, callback);
            return this;
        }

        public <T> Builder addDispatcher(@NonNull Class<T> dataClass, @NonNull Dispatcher<T> dispatcher) {
            mAdapter.mDispatchers.put(dataClass, dispatcher);
            return this;
        }

        public SugarAdapter build() {
            return mAdapter;
        }
    }

    /** The item class a holder shows: T of its SugarHolder<T> superclass. */
    private static Class<?> dataClassOf(Class<?> holderClass) {
        return (Class<?>) ((ParameterizedType) holderClass.getGenericSuperclass()).getActualTypeArguments()[0];
    }

    @SuppressWarnings("unchecked")
    private Class<? extends SugarHolder> holderClassOf(Object item) {
        // A dispatcher for the item's class takes precedence over a holder added for it.
        Dispatcher dispatcher = mDispatchers.get(item.getClass());
        Class<? extends SugarHolder> holderClass = dispatcher != null ? dispatcher.dispatch(item) : mHolders.get(item.getClass());
        // An item whose class has neither registration fails here, while its view type is asked.
        if (holderClass == null) {
            throw new IllegalStateException("no holder added for " + item.getClass().getName());
        }
        return holderClass;
    }

    @Override
    public int getItemViewType(int position) {
        Class<? extends SugarHolder> holderClass = holderClassOf(mList.get(position));
        // E.g. items A, B, A with holders HA, HB get types 0, 1, 0, and a holder first met later
        // gets 2.
        int type = mViewTypes.indexOf(holderClass);
        if (type < 0) {
            mViewTypes.add(holderClass);
            type = mViewTypes.size() - 1;
        }
        return type;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public SugarHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Class<? extends SugarHolder> holderClass = mViewTypes.get(viewType);
        try {
            // getField finds only public fields, and MAPPER supplies the layout to inflate.
            SugarHolder.Mapper mapper = (SugarHolder.Mapper) holderClass.getField("MAPPER").get(null);
            View view = LayoutInflater.from(parent.getContext()).inflate(mapper.getItemViewLayout(), parent, false);
            // A holder without a public View constructor ends up in the IllegalStateException
            // below.
            SugarHolder holder = holderClass.getConstructor(View.class).newInstance(view);
            SugarHolder.OnCreatedCallback callback = mCallbacks.get(holderClass);
            if (callback != null) {
                // The callback sees each holder once, right after creation and before any bind.
                callback.onCreated(holder);
            }
            return holder;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + holderClass.getName(), e);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull SugarHolder holder, int position) {
        // Goes through the payload variant with an empty list, so holders handle both cases in
        // bindData.
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull SugarHolder holder, int position, @NonNull List<Object> payloads) {
        // Passes the list element unchecked; the holder class chosen for it decides its type.
        holder.bindData(mList.get(position), payloads);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
