/*
 * Lists document files for one source tab, chosen by the type given at construction. Loading
 * starts when a DocTypeEvent with the same type arrives while the list is empty, or on
 * pull-to-refresh or the state view's retry. DocumentScanner reports back through a callback that
 * is reposted to the fragment's handler. showFiles then filters the files by path, sorts them and
 * shows them. Tapping a file posts a PaperUploadStepEvent with step 2 and that file, then closes
 * the activity.
 */
package com.melvira.paper.fragment;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Stream;
import com.annimon.stream.function.Predicate;
import app.util.DocumentScanner;
import app.util.ToastUtil;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import com.melvira.paper.R;
import com.melvira.paper.adapter.FileDirectoryAdapter;
import com.melvira.paper.event.DocTypeEvent;
import com.melvira.paper.event.PaperUploadStepEvent;
import com.melvira.paper.model.FileModel;
import com.melvira.paper.views.CommonStateView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

public class FileDirectoryFragment extends BaseFragment {
    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public CommonStateView stateView;
    public FileDirectoryAdapter adapter;
    /**
     * Set in onDestroy so scanner results that arrive later are dropped before any view is
     * touched.
     */
    public boolean destroyed;
    /**
     * Source tab for this instance. Values 1 to 4 select a path filter in showFiles; any other
     * value keeps every file. The no-argument constructor leaves it at 0.
     */
    public int type;
    /**
     * Starts at 0 and is set only by docTypeEvent; showFiles ignores results until it equals type.
     */
    public int docType;

    public FileDirectoryFragment() {

    }

    public FileDirectoryFragment(int type) {
        this.type = type;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_file_directory;
    }

    @Override
    public void initView() {
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        stateView = rootView.findViewById(R.id.state_view);
        // Every file arrives from one scan, so paging is turned off and only pull-to-refresh
        // remains.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableLoadMore(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        adapter = new FileDirectoryAdapter();
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadData(true);
            }
        });
        stateView.setOnRefreshListener(new CommonStateView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(true);
            }
        });
        adapter.setOnItemClickListener(position -> {
            // The item comes from the adapter's current list, which is the filtered and sorted
            // list from showFiles.
            EventBus.getDefault().post(new PaperUploadStepEvent(2, adapter.getItems().get(position)));
            getActivity().finish();
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void docTypeEvent(DocTypeEvent event) {
        if (event.type == type) {
            // Loads only on the first matching event. Once the list has items, later events for
            // this tab do nothing, so showing the tab again does not rescan.
            if (adapter.getItemCount() == 0) {
                docType = event.type;
                loadData(false);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    public void loadData(boolean reload) {
        stateView.setVisibility(View.GONE);
        // Plays the refresh header animation without firing the refresh listener, so loadData is
        // not called a second time.
        refreshLayout.autoRefreshAnimationOnly();
        if (reload) {
            // With reload true the scanner is asked for a fresh scan; otherwise loadDocuments is
            // used. Both branches handle the callback the same way.
            DocumentScanner.refreshDocuments(true, new DocumentScanner.Callback() {
                @Override
                public void onDocumentsLoaded(final List<FileModel> files, final boolean success) {
                    // handler was created with the fragment, so posting to it runs showFiles on
                    // that thread's looper rather than on the callback's thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showFiles(files, success);
                        }
                    });
                }
            });
        } else {
            DocumentScanner.loadDocuments(new DocumentScanner.Callback() {
                @Override
                public void onDocumentsLoaded(final List<FileModel> files, final boolean success) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showFiles(files, success);
                        }
                    });
                }
            });
        }
    }

    public final void showFiles(List<FileModel> files, boolean success) {
        if (!success) {
            ToastUtil.showToast("加载文件失败");
            // Ends the refresh animation after 50 ms, the same delay used on every later exit.
            refreshLayout.finishRefresh(50);
            return;
        }
        if (destroyed) {
            return;
        }
        if (docType != this.type) {
            return;
        }
        // A null or empty result clears the adapter and shows the empty state view.
        if (files == null || files.size() == 0) {
            adapter.setData(null, true);
            if (files == null || files.size() == 0) {
                stateView.setVisibility(View.VISIBLE);
            } else {
                stateView.setVisibility(View.GONE);
            }
            refreshLayout.finishRefresh(50);
            return;
        }
        // Keep only the files stored in the folder of this tab's source app
        if (type == 1) {
            // Type 1 keeps lowercased paths that contain the first marker but not the second. For
            // example, a path under com.tencent.abc passes, while one under com.tencent.mobileqq
            // is dropped because it contains qq.
            files = Stream.of(files).filter(new Predicate<FileModel>() {
                @Override
                public boolean test(FileModel file) {
                    String name = file.file.getAbsolutePath().toLowerCase();
                    return name.contains("com.tencent") && !name.contains("qq");
                }
            }).toList();
        } else if (type == 2) {
            files = Stream.of(files).filter(new Predicate<FileModel>() {
                @Override
                public boolean test(FileModel file) {
                    String absolutePath = file.file.getAbsolutePath().toLowerCase();
                    return absolutePath.contains("com.tencent.mobileqq");
                }
            }).toList();
        } else if (type == 4) {
            files = Stream.of(files).filter(new Predicate<FileModel>() {
                @Override
                public boolean test(FileModel file) {
                    String absolutePath = file.file.getAbsolutePath().toLowerCase();
                    return absolutePath.contains("/wps/");
                }
            }).toList();
        } else if (type == 3) {
            files = Stream.of(files).filter(new Predicate<FileModel>() {
                @Override
                public boolean test(FileModel file) {
                    String absolutePath = file.file.getAbsolutePath().toLowerCase();
                    return absolutePath.contains("/documents/");
                }
            }).toList();
        }
        // Relies on FileModel's natural ordering. The filter above can leave the list empty, and
        // the check below then shows the empty state.
        Collections.sort(files);
        adapter.setData(files, true);
        if (files == null || files.size() == 0) {
            stateView.setVisibility(View.VISIBLE);
        } else {
            stateView.setVisibility(View.GONE);
        }
        refreshLayout.finishRefresh(50);
    }
}
