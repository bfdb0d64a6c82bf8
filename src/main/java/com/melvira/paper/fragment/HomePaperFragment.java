/*
 * Home tab that shows a banner gallery, a top image, a heading, a bottom image and a list of paper
 * entries. initView first renders the home model cached in SessionStore, then requests fresh home
 * and cover data. A successful home response replaces the cache and is rendered through applyHome
 * and showHome. Login, logout and pull-to-refresh request the home data again, and reloadData
 * repeats both requests. Buttons open the upload screen in two modes, the invite screen, and
 * either the order list or login, depending on whether a login model exists.
 */
package com.melvira.paper.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Collectors;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Function;
import com.annimon.stream.function.Predicate;
import app.session.SessionStore;
import app.net.HttpClient;
import app.net.ResultCallback;
import app.util.AppNavigator;
import com.jaeger.library.StatusBarUtil;
import app.util.ToastUtil;
import app.ui.widget.GalleryScaleTransformer;
import com.bumptech.glide.Glide;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import com.melvira.paper.R;
import com.melvira.paper.activity.CheckReportListActivity;
import com.melvira.paper.activity.LoginActivity;
import com.melvira.paper.activity.PaperUploadActivity;
import com.melvira.paper.adapter.HomeBannerAdapter;
import com.melvira.paper.adapter.HomePaperAdapter;
import com.melvira.paper.event.LoginSucceedEvent;
import com.melvira.paper.event.LogoutEvent;
import com.melvira.paper.event.TabLoadDataEvent;
import com.melvira.paper.model.CoverModel;
import com.melvira.paper.model.HomeModel;
import com.melvira.paper.model.PaperModel;
import com.melvira.paper.views.GalleryLayoutManager;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.Subscribe;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

public class HomePaperFragment extends BaseFragment implements GalleryLayoutManager.OnItemSelectedListener {
    public SmartRefreshLayout refreshLayout;
    public RecyclerView bannerRecycler;
    public RecyclerView listRecycler;
    public ImageView topImage;
    public ImageView bottomImage;
    public TextView titleView;

    public HomePaperAdapter paperAdapter;
    public HomeBannerAdapter bannerAdapter;

    public final void loadCover() {
        // Only isbanner decides the top image: 0 shows it, and any other value hides it. A failed
        // request also hides it.
        HttpClient.postForm(this, "https://api.service.example/cover", null, new ResultCallback<CoverModel>() {
            @Override
            public void success(String message, CoverModel data) {
                topImage.setVisibility(data.isbanner == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void fail(Integer code, String message) {
                topImage.setVisibility(View.GONE);
            }
        });
    }

    public final void loadHome() {
        HttpClient.postForm(this, "https://api.service.example/home", null, new ResultCallback<HomeModel>() {
            @Override
            public void success(String message, HomeModel data) {
                refreshLayout.finishRefresh();
                // Cached before rendering, so the next initView can show this data before its own
                // request finishes.
                SessionStore.instance.setHomeModel(data);
                HomePaperFragment.applyHome(HomePaperFragment.this, data);
            }

            @Override
            public void fail(Integer code, String message) {
                refreshLayout.finishRefresh();
                ToastUtil.showToast(message);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginSucceedEvent(LoginSucceedEvent event) {
        loadHome();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void logoutEvent(LogoutEvent event) {
        loadHome();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void tabLoadDataEvent(TabLoadDataEvent event) {
        // Only tab index 0 changes the status bar: it is first made transparent and then set to
        // the theme red.
        if (event.tabIndex == 0) {
            StatusBarUtil.setTransparent(getActivity());
            StatusBarUtil.setColor(getActivity(), ContextCompat.getColor(getActivity(), R.color.app_theme_red), 0);
        }
    }

    public final void showHome(HomeModel homeModel) {
        // A null model leaves every view as it was.
        if (Optional.ofNullable(homeModel).isEmpty()) {
            return;
        }
        if (Optional.ofNullable(homeModel.topData).isPresent()) {
            List<String> banners = Stream.of(homeModel.topData).map(new Function<HomeModel.TopModel, String>() {
                @Override
                public String apply(HomeModel.TopModel bannerModel) {
                    return bannerModel.imageUrl;
                }
            }).collect(Collectors.toList());
            // A new adapter is built on each call, so each response replaces the banner list
            // rather than adding to it. Tapping a banner scrolls the gallery to that banner.
            bannerAdapter = new HomeBannerAdapter();
            bannerAdapter.replaceItems(banners);
            bannerAdapter.setOnItemClickListener(position -> bannerRecycler.smoothScrollToPosition(position));
            bannerRecycler.setAdapter(bannerAdapter);
        }
        // listData entries are sorted out by their type string, compared ignoring case. When
        // listData is null, the bottom image, heading and paper list keep what they showed before.
        if (Optional.ofNullable(homeModel.listData).isPresent()) {
            List<String> declares = Stream.of(homeModel.listData).filter(new Predicate<HomeModel.HomeItemModel>() {
                @Override
                public boolean test(HomeModel.HomeItemModel homeItemModel) {
                    return "main_declare".equalsIgnoreCase(homeItemModel.type);
                }
            }).map(new Function<HomeModel.HomeItemModel, String>() {
                @Override
                public String apply(HomeModel.HomeItemModel homeItemModel) {
                    return homeItemModel.data.imageUrl;
                }
            }).collect(Collectors.toList());
            // Only the first matching entry is used. For example, two main_declare entries load
            // only the first image, and none leaves the previous image in place.
            if (declares.size() > 0) {
                Glide.with(getActivity()).load(declares.get(0)).into(bottomImage);
            }
            List<String> titles = Stream.of(homeModel.listData).filter(new Predicate<HomeModel.HomeItemModel>() {
                @Override
                public boolean test(HomeModel.HomeItemModel homeItemModel) {
                    return "main_title".equalsIgnoreCase(homeItemModel.type);
                }
            }).map(new Function<HomeModel.HomeItemModel, String>() {
                @Override
                public String apply(HomeModel.HomeItemModel homeItemModel) {
                    return homeItemModel.data.title;
                }
            }).collect(Collectors.toList());
            if (titles.size() > 0) {
                titleView.setText(titles.get(0));
            }
            List<PaperModel> papers = Stream.of(homeModel.listData).filter(new Predicate<HomeModel.HomeItemModel>() {
                @Override
                public boolean test(HomeModel.HomeItemModel homeItemModel) {
                    return "main_order".equalsIgnoreCase(homeItemModel.type);
                }
            }).map(new Function<HomeModel.HomeItemModel, PaperModel>() {
                @Override
                public PaperModel apply(HomeModel.HomeItemModel homeItemModel) {
                    return homeItemModel.data;
                }
            }).collect(Collectors.toList());
            // lastPage from the response is handed to the adapter together with the list.
            paperAdapter.setData(papers, homeModel.lastPage);
        }
    }

    /**
     * Static entry point called from the anonymous callback in loadHome; it only forwards to
     * showHome.
     */
    public static void applyHome(HomePaperFragment fragment, HomeModel homeModel) {
        fragment.showHome(homeModel);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_paper;
    }

    @Override
    public void initView() {
        // headView is used without a null check, so this layout must contain the header view.
        headView.getLeftTextView().setVisibility(View.INVISIBLE);
        headView.getTitleView().setText(R.string.app_name);
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        bannerRecycler = rootView.findViewById(R.id.banner_recycler);
        listRecycler = rootView.findViewById(R.id.list_recycler);
        topImage = rootView.findViewById(R.id.img_top);
        bottomImage = rootView.findViewById(R.id.img_bottom);
        titleView = rootView.findViewById(R.id.tv_title);
        refreshLayout.setRefreshHeader(new MaterialHeader(getActivity()));
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadHome();
            }
        });
        listRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        paperAdapter = new HomePaperAdapter();
        listRecycler.setAdapter(paperAdapter);
        // The tapped item is read from the adapter's current list, which showHome filled last.
        paperAdapter.setOnItemClickListener(position -> AppNavigator.openReportDetail(getActivity(), paperAdapter.getItems().get(position)));
        GalleryLayoutManager manager = new GalleryLayoutManager(0);
        manager.attachToRecyclerView(bannerRecycler, 1000000);
        manager.setPageTransformer(new GalleryScaleTransformer());
        // Selection callbacks go to onItemSelected, which does nothing.
        manager.setOnItemSelectedListener(this);
        LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams) topImage.getLayoutParams();
        // Both images span the screen width less 30 dp, and their heights keep fixed ratios
        // through integer division. For a 1000 px wide image, the top is 1000 * 270 / 975 = 276 px
        // high and the bottom is 1000 * 360 / 690 = 521 px.
        topParams.width = AppNavigator.getScreenWidth() - AppNavigator.dpToPx(30f);
        topParams.height = topParams.width * 270 / 975;
        topImage.setLayoutParams(topParams);
        LinearLayout.LayoutParams bottomParams = (LinearLayout.LayoutParams) bottomImage.getLayoutParams();
        bottomParams.width = AppNavigator.getScreenWidth() - AppNavigator.dpToPx(30f);
        bottomParams.height = bottomParams.width * 360 / 690;
        bottomImage.setLayoutParams(bottomParams);
        // The go button opens upload in mode 0, and the upload button below opens it in mode 1.
        rootView.findViewById(R.id.btn_go).setOnClickListener(v -> PaperUploadActivity.startUp(getActivity(), 0));
        topImage.setOnClickListener(v -> AppNavigator.openInviteFriends());
        rootView.findViewById(R.id.btn_upload).setOnClickListener(v -> PaperUploadActivity.startUp(getActivity(), 1));
        rootView.findViewById(R.id.img_my_order).setOnClickListener(v -> {
            // Without a login model the user is sent to login first; the order list opens only
            // when a login model exists.
            if (Optional.ofNullable(SessionStore.instance.getLoginModel()).isEmpty()) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else {
                startActivity(new Intent(getActivity(), CheckReportListActivity.class));
            }
        });
        // Cached data shows at once, and the two requests below then refresh it.
        showHome(SessionStore.instance.getHomeModel());
        loadHome();
        loadCover();
    }

    /**
     * Makes the same requests as initView but does not render the cache first.
     */
    public void reloadData() {
        loadHome();
        loadCover();
    }

    @Override
    public void onItemSelected(RecyclerView recyclerView, View item, int position) {
    }
}
