/*
 * Connects a refresh layout, a list, an empty view and an error view to a load-status LiveData, so
 * the right view is shown for each load state. Callers chain the setters and then call build once.
 * Build hides all three views, hooks the refresh and load-more gestures to the listeners, makes
 * the empty and error views retry on tap, and starts observing. Views change only in response to
 * values posted to that LiveData.
 */
package com.melvira.paper.ui.base

import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import androidx.annotation.NonNull
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.melvira.paper.LoadStatus
import com.melvira.paper.R
import com.melvira.paper.common.showToastK
import com.scwang.smart.refresh.layout.api.RefreshLayout

// 布局加载管理
class LoadLayoutManager {
    private var lifecycleOwner : LifecycleOwner? = null
    /**
     * Both this and lifecycleOwner must be set, or build never observes status changes.
     */
    private var loadStatus: MutableLiveData<LoadStatus>? = null
    private var refreshLayout: RefreshLayout? = null
    private var recyclerView: RecyclerView? = null
    private var emptyView: ViewGroup? = null
    private var errorView: ViewGroup? = null
    private var onRefreshListener: OnRefreshListener? = null
    private var onLoadMoreListener: OnLoadMoreListener? = null
    /**
     * When true, build starts a refresh at its end, so the first load runs without a user gesture.
     */
    private var firstAutoLoad = true

    interface OnRefreshListener {
        fun onRefresh()
    }

    interface OnLoadMoreListener {
        fun onLoadMore()
    }

    fun setLoadStatusLiveData(@NonNull lifecycleOwner: LifecycleOwner , @NonNull loadStatus: MutableLiveData<LoadStatus>): LoadLayoutManager {
        this.lifecycleOwner = lifecycleOwner
        this.loadStatus = loadStatus
        return this
    }

    fun setRefreshLayout(@NonNull refreshLayout: RefreshLayout): LoadLayoutManager {
        this.refreshLayout = refreshLayout
        return this
    }

    /**
     * Passing false leaves the list hidden until the user pulls to refresh and a COMPLETE status
     * arrives.
     */
    fun setFirstAutoRefresh(state: Boolean): LoadLayoutManager {
        this.firstAutoLoad = state
        return this
    }

    fun setRecyclerView(@NonNull recyclerView: RecyclerView): LoadLayoutManager {
        this.recyclerView = recyclerView
        return this
    }

    fun setEmptyView(@NonNull emptyView: ViewGroup): LoadLayoutManager {
        this.emptyView = emptyView
        return this
    }

    fun setErrorView(@NonNull errorView: ViewGroup): LoadLayoutManager {
        this.errorView = errorView
        return this
    }


    fun setOnRefreshListener(onRefreshListener: OnRefreshListener): LoadLayoutManager {
        this.onRefreshListener = onRefreshListener
        return this
    }


    fun setOnLoadListener(onLoadMoreListener: OnLoadMoreListener): LoadLayoutManager {
        this.onLoadMoreListener = onLoadMoreListener
        return this
    }

    /**
     * Load-more is enabled only if a load-more listener was set before this call. The listeners
     * themselves are read each time a gesture fires, so replacing one later still takes effect.
     */
    fun build() {
        // Everything starts hidden. Only a COMPLETE, EMPTY or ERROR status makes one of these
        // views visible.
        recyclerView?.visibility = GONE
        emptyView?.visibility = GONE
        errorView?.visibility = GONE

        refreshLayout?.apply {
            setEnableLoadMore(onLoadMoreListener != null)
            setOnRefreshListener {
                onRefreshListener?.onRefresh()
            }
            setOnLoadMoreListener {
                onLoadMoreListener?.onLoadMore()
            }
        }
        // Tapping the empty or error view hides it and starts a refresh, which reaches
        // onRefreshListener through the refresh layout's listener.
        emptyView?.setOnClickListener {
            it.visibility = GONE
            refreshLayout?.autoRefresh()
        }
        errorView?.setOnClickListener {
            it.visibility = GONE
            refreshLayout?.autoRefresh()
        }

        loadStatus?.run {
            lifecycleOwner?.let { owner ->
                observe(owner, Observer {
                    when (it) {
                        // REFRESH and LOAD_MORE only clear the empty and error views, and the list
                        // keeps its current visibility while loading.
                        LoadStatus.REFRESH -> {
                            emptyView?.visibility = GONE
                            errorView?.visibility = GONE
                        }
                        LoadStatus.LOAD_MORE -> {
                            emptyView?.visibility = GONE
                            errorView?.visibility = GONE
                        }
                        LoadStatus.COMPLETE -> {
                            // COMPLETE, EMPTY and ERROR each stop both the refresh spinner and the
                            // load-more spinner, so one status ends whichever one is running.
                            refreshLayout?.finishRefresh()
                            refreshLayout?.finishLoadMore()
                            recyclerView?.visibility = VISIBLE
                            emptyView?.visibility = GONE
                            errorView?.visibility = GONE
                        }
                        LoadStatus.EMPTY -> {
                            refreshLayout?.finishRefresh()
                            refreshLayout?.finishLoadMore()
                            // An empty result replaces the list with the empty view. For example,
                            // a refresh that returns no items leaves only the tappable empty view
                            // on screen.
                            emptyView?.visibility = VISIBLE
                            errorView?.visibility = GONE
                            recyclerView?.visibility = GONE
                        }
                        LoadStatus.ERROR -> {
                            refreshLayout?.finishRefresh()
                            refreshLayout?.finishLoadMore()
                            // ERROR also hides the list, so a failed refresh shows only the
                            // tappable error view.
                            errorView?.visibility = VISIBLE
                            emptyView?.visibility = GONE
                            recyclerView?.visibility = GONE
                        }
                        // A failed load-more keeps the current list on screen, shows a toast and
                        // stops the load-more spinner as failed, so it can be tried again.
                        LoadStatus.ERROR_MORE -> {
                            refreshLayout?.finishLoadMore(false)
                            showToastK(R.string.fail_server)
                        }
                    }
                })
            }
        }
        // Runs after the observer and listeners are attached, so the refresh it starts goes
        // through onRefreshListener and its resulting status is shown.
        if (firstAutoLoad) refreshLayout?.autoRefresh()
    }
}
