package com.melvira.paper.views;

import android.graphics.PointF;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Gallery layout: items of one width in a row, the selected one in the centre, snapping to the
 * nearest item when a fling ends. Only the items on screen are laid out, so an adapter with
 * Integer.MAX_VALUE items loops. Orientation 0 (horizontal) is the one the banner uses.
 */
public class GalleryLayoutManager extends RecyclerView.LayoutManager implements RecyclerView.SmoothScroller.ScrollVectorProvider {

    public interface PageTransformer {
        /**
         * @param position offset of the page's centre from the centre of the list, in item widths
         */
        void transform(GalleryLayoutManager layoutManager, View page, float position);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(RecyclerView recyclerView, View item, int position);
    }

    public final int orientation;
    public int selectedPosition;
    public int scrollOffset = -1;
    public int itemWidth;
    public RecyclerView recyclerView;
    public PageTransformer pageTransformer;
    public OnItemSelectedListener onItemSelectedListener;
    /** Share of the screen width the gallery keeps beside a banner item: ui.home's banner rows are screenWidth·(1 − 4·decorationNormal) wide. */
    public static float decorationNormal = 0.05f;

    public GalleryLayoutManager(int orientation) {
        this.orientation = orientation;
    }

    public void attachToRecyclerView(RecyclerView recyclerView, int selectedPosition) {
        this.recyclerView = recyclerView;
        this.selectedPosition = selectedPosition;
        recyclerView.setLayoutManager(this);
        new LinearSnapHelper().attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView view, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && itemWidth > 0) {
                    int position = Math.round((float) scrollOffset / itemWidth);
                    GalleryLayoutManager.this.selectedPosition = position;
                    View item = findViewByPosition(position);
                    if (onItemSelectedListener != null && item != null) {
                        onItemSelectedListener.onItemSelected(view, item, position);
                    }
                }
            }
        });
    }

    public void setPageTransformer(PageTransformer pageTransformer) {
        this.pageTransformer = pageTransformer;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    /** The list is as high as its items (wrap_content in the layout). */
    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            return;
        }
        if (itemWidth == 0) {
            View sample = recycler.getViewForPosition(Math.min(selectedPosition, state.getItemCount() - 1));
            measureChildWithMargins(sample, 0, 0);
            itemWidth = Math.max(1, getDecoratedMeasuredWidth(sample));
            recycler.recycleView(sample);
        }
        if (scrollOffset < 0) {
            scrollOffset = selectedPosition * itemWidth;
        }
        fill(recycler, state);
    }

    /** Lays out the items that overlap the list, centred on the scroll offset. */
    public void fill(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int center = getWidth() / 2;
        int first = Math.max(0, (scrollOffset - center) / itemWidth - 1);
        int last = Math.min(state.getItemCount() - 1, (scrollOffset + center) / itemWidth + 1);
        for (int position = first; position <= last; position++) {
            View view = recycler.getViewForPosition(position);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int left = center - itemWidth / 2 + position * itemWidth - scrollOffset;
            int top = getPaddingTop();
            layoutDecoratedWithMargins(view, left, top, left + itemWidth, top + getDecoratedMeasuredHeight(view));
            if (pageTransformer != null) {
                pageTransformer.transform(this, view, (float) (position * itemWidth - scrollOffset) / itemWidth);
            }
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0 || dx == 0) {
            return 0;
        }
        int max = (state.getItemCount() - 1) * itemWidth;
        int target = Math.max(0, Math.min(max, scrollOffset + dx));
        int consumed = target - scrollOffset;
        scrollOffset = target;
        fill(recycler, state);
        return consumed;
    }

    @Override
    public void scrollToPosition(int position) {
        selectedPosition = position;
        scrollOffset = position * itemWidth;
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        recyclerView.smoothScrollBy(position * itemWidth - scrollOffset, 0);
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        return new PointF(targetPosition * itemWidth > scrollOffset ? 1 : -1, 0);
    }
}
