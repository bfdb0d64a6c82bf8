/*
 * Shows the signed-in user's member page: name, coupon count, avatar, shortcut texts and rows, and
 * a header look that depends on the user. State flows from SessionStore into loginModel through
 * refreshUserInfo, which fills the texts and then lets refreshUserView pick the logged-out,
 * default or member look. loadMineHome fetches fresh user info, writes it back to loginModel and
 * the session, and reruns refreshUserInfo; showLoggedOut clears both loginModel and the session.
 * The click handlers read loginModel at click time, so they route to login only while it is null.
 * Main-thread event bus handlers rerun these steps after login, logout and tab switches.
 */
package com.melvira.paper.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.net.HttpClient;
import app.net.ResultCallback;
import app.session.SessionStore;
import app.util.AppNavigator;
import com.jaeger.library.StatusBarUtil;
import app.util.ToastUtil;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import com.melvira.paper.R;
import com.melvira.paper.activity.CheckReportListActivity;
import com.melvira.paper.activity.ContactServiceActivity;
import com.melvira.paper.activity.ExchangeCouponActivity;
import com.melvira.paper.activity.LoginActivity;
import com.melvira.paper.activity.MainActivity;
import com.melvira.paper.activity.MyCouponListActivity;
import com.melvira.paper.activity.OrderRecordListActivity;
import com.melvira.paper.activity.ReduceListActivity;
import com.melvira.paper.activity.SettingActivity;
import com.melvira.paper.event.LoginSucceedEvent;
import com.melvira.paper.event.LogoutEvent;
import com.melvira.paper.event.TabLoadDataEvent;
import com.melvira.paper.model.CoverModel;
import com.melvira.paper.model.LoginModel;
import com.melvira.paper.model.MineHomeModel;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MemberCenterFragment extends BaseFragment {
    public SmartRefreshLayout refreshLayout;
    public View statusBar;
    public View headerBackground;
    public ImageView avatarView;
    public TextView nameText;
    public TextView couponText;
    public TextView reportText;
    public TextView reduceText;
    public TextView orderText;
    public ImageView arrowView;
    public TextView memberText;
    public View exchangeRow;
    public View userRow;
    public View settingRow;
    public View orderRow;
    public ImageView coverImage;
    /**
     * Starts non-null, but initView replaces it with the session's value through refreshUserInfo,
     * and showLoggedOut sets it to null; null is what the click handlers treat as logged out.
     */
    public LoginModel loginModel = new LoginModel();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_member_center;
    }

    @Override
    public void initView() {
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        statusBar = rootView.findViewById(R.id.view_status);
        headerBackground = rootView.findViewById(R.id.view_background);
        avatarView = rootView.findViewById(R.id.iv_head);
        nameText = rootView.findViewById(R.id.tv_name);
        couponText = rootView.findViewById(R.id.tv_coupon);
        reportText = rootView.findViewById(R.id.tv_report);
        reduceText = rootView.findViewById(R.id.tv_reduce);
        orderText = rootView.findViewById(R.id.tv_order);
        arrowView = rootView.findViewById(R.id.iv_arrow);
        memberText = rootView.findViewById(R.id.tv_member);
        exchangeRow = rootView.findViewById(R.id.ll_exchange);
        userRow = rootView.findViewById(R.id.item_user);
        settingRow = rootView.findViewById(R.id.textpic3);
        orderRow = rootView.findViewById(R.id.item_order);
        coverImage = rootView.findViewById(R.id.iv_cover);
        headView.getLeftTextView().setVisibility(View.INVISIBLE);
        headView.getTitleView().setText(R.string.tab_name_member);
        refreshLayout.setEnableAutoLoadMore(false);
        // Pull-to-refresh only reloads the home data; the cover request runs once, from initView.
        refreshLayout.setOnRefreshListener(layout -> loadMineHome());

        android.widget.LinearLayout.LayoutParams coverParams = (LinearLayout.LayoutParams) coverImage.getLayoutParams();
        // The cover fills the screen width minus 30 dp and keeps a 975:270 ratio with integer
        // division; e.g. a 1080 px screen where 30 dp is 90 px gives width 990 and height 990 *
        // 270 / 975 = 274.
        coverParams.width = AppNavigator.getScreenWidth() - AppNavigator.dpToPx(30.0F);
        coverParams.height = coverParams.width * 270 / 975;
        coverImage.setLayoutParams(coverParams);
        coverImage.setOnClickListener(v -> AppNavigator.openInviteFriends());

        // Checks only for a null model: when logged out it opens login, otherwise the tap does
        // nothing.
        rootView.findViewById(R.id.ll_coupon_expand).setOnClickListener(v -> {
            if (Optional.ofNullable(loginModel).isEmpty()) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });

        // Each shortcut below follows one rule: with no model it opens login, otherwise its own
        // list screen. Checking only for null works because refreshUserInfo and refreshUserView
        // null the model through showLoggedOut whenever it has no user.
        couponText.setOnClickListener(v -> {
            if (Optional.ofNullable(loginModel).isEmpty()) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else {
                startActivity(new Intent(getActivity(), MyCouponListActivity.class));
            }
        });

        reportText.setOnClickListener(v -> {
            if (Optional.ofNullable(loginModel).isEmpty()) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else {
                startActivity(new Intent(getActivity(), CheckReportListActivity.class));
            }
        });

        reduceText.setOnClickListener(v -> {
            if (Optional.ofNullable(loginModel).isEmpty()) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else {
                startActivity(new Intent(getActivity(), ReduceListActivity.class));
            }
        });

        orderText.setOnClickListener(v -> {
            if (Optional.ofNullable(loginModel).isEmpty()) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else {
                startActivity(new Intent(getActivity(), OrderRecordListActivity.class));
            }
        });

        // The service screen opens for everyone; the user's number is added as the TYPE extra only
        // when a user is known.
        rootView.findViewById(R.id.rl_kefu).setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), ContactServiceActivity.class);
            if (loginModel != null && loginModel.user != null) {
                intent.putExtra("TYPE", loginModel.user.number);
            }
            startActivity(intent);
        });

        exchangeRow.setOnClickListener(v -> startActivity(new Intent(getActivity(), ExchangeCouponActivity.class)));

        rootView.findViewById(R.id.textpic4).setOnClickListener(v -> AppNavigator.openWebView(getString(R.string.member_faq),
                "http://h5.site.example/faq.html?title=常见问题"));
        settingRow.setOnClickListener(v -> startActivity(new Intent(getActivity(), SettingActivity.class)));
        // Fills the header from the stored session first, then requests fresh home data and the
        // cover; the home response calls refreshUserInfo again.
        refreshUserInfo();
        loadMineHome();
        loadCover();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginSucceedEvent(LoginSucceedEvent event) {
        // Reading the new session before the request makes the header correct while the home data
        // loads.
        refreshUserInfo();
        loadMineHome();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void logoutEvent(LogoutEvent event) {
        // Clears the stored login as well as the view, so the shortcut handlers send the next tap
        // to login.
        showLoggedOut();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void tabLoadDataEvent(TabLoadDataEvent event) {
        // Any index other than 1 reloads the home data; index 1 only reapplies the current look,
        // which is also the only case where the themes color the status bar.
        if (event.tabIndex != 1) {
            loadMineHome();
            return;
        }
        refreshUserView();
    }

    /**
     * Sets the look for a logged-out user or one whose number is 0: black header, white texts,
     * plain icons and the open-member text. The status bar is colored only while the host shows
     * tab 1, and the cast needs the host to be MainActivity.
     */
    public final void applyDefaultTheme() {
        if (((MainActivity) getActivity()).getTabIndex() == 1) {
            StatusBarUtil.setLightMode(getActivity());
            StatusBarUtil.setColor(getActivity(), ContextCompat.getColor(getActivity(), R.color.base_black), 0);
        }
        headView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.base_black));
        statusBar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.base_black));
        headerBackground.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.text_white));
        nameText.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_white));
        reportText.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_white));
        reportText.setCompoundDrawablesWithIntrinsicBounds(null,
                ContextCompat.getDrawable(getActivity(), R.drawable.member_report),
                null, null);
        reduceText.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_white));
        reduceText.setCompoundDrawablesWithIntrinsicBounds(null,
                ContextCompat.getDrawable(getActivity(), R.drawable.member_reduce),
                null, null);
        orderText.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_white));
        orderText.setCompoundDrawablesWithIntrinsicBounds(null,
                ContextCompat.getDrawable(getActivity(), R.drawable.member_order),
                null, null);

        // With no user the default avatar is loaded; otherwise the user's avatar is cropped to a
        // circle, with the default shown while loading or on error.
        if (loginModel == null || loginModel.user == null) {
            Glide.with(getActivity()).load(R.drawable.member_default_avatar).into(avatarView);
        } else {
            RequestBuilder<Bitmap> requestBuilder = Glide.with(getActivity()).asBitmap();
            requestBuilder.load(loginModel.user.avatar);
            requestBuilder.apply(RequestOptions.bitmapTransform(new CircleCrop()).placeholder(R.drawable.member_default_avatar).error(R.drawable.member_default_avatar));
            requestBuilder.into(avatarView);
        }
        arrowView.setVisibility(View.GONE);
        memberText.setText(getString(R.string.member_open));
        memberText.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_orange));
        memberText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getActivity(), R.drawable.member_open),
                null, null, null);
    }

    /**
     * With a user, all four rows are shown, and number 0 gets the default look while any other
     * number gets the member look; without a user the page is reset by showLoggedOut.
     */
    public final void refreshUserView() {
        if (loginModel != null && loginModel.user != null) {
            userRow.setVisibility(View.VISIBLE);
            exchangeRow.setVisibility(View.VISIBLE);
            orderRow.setVisibility(View.VISIBLE);
            settingRow.setVisibility(View.VISIBLE);
            if (loginModel.user.number == 0) {
                applyDefaultTheme();
            } else {
                applyMemberTheme();
            }
        } else {
            showLoggedOut();
        }
    }

    /**
     * Member look with yellow and brown colors and yellow icons; it reads loginModel.user without
     * a check, so it needs the non-null user that refreshUserView makes sure of before calling it.
     */
    public final void applyMemberTheme() {
        if (((MainActivity) getActivity()).getTabIndex() == 1) {
            StatusBarUtil.setLightMode(getActivity());
            StatusBarUtil.setColor(getActivity(), ContextCompat.getColor(getActivity(), R.color.text_yellow), 0);
        }

        headView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.text_yellow));
        statusBar.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bg_head_vip));
        headerBackground.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.text_black));
        // applyDefaultTheme sets only the color of this view, so this 0.5 alpha remains after a
        // later switch to the default look.
        headerBackground.setAlpha(0.5f);
        nameText.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_yellow_2));
        reportText.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_brown));
        reportText.setCompoundDrawablesWithIntrinsicBounds(null,
                ContextCompat.getDrawable(getActivity(), R.drawable.member_report_yellow),
                null, null);
        reduceText.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_brown));
        reduceText.setCompoundDrawablesWithIntrinsicBounds(null,
                ContextCompat.getDrawable(getActivity(), R.drawable.member_reduce_yellow),
                null, null);
        orderText.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_brown));
        orderText.setCompoundDrawablesWithIntrinsicBounds(null,
                ContextCompat.getDrawable(getActivity(), R.drawable.member_order_yellow),
                null, null);

        RequestBuilder<Bitmap> requestBuilder = Glide.with(getActivity()).asBitmap();
        requestBuilder.load(loginModel.user.avatar);
        requestBuilder.apply(RequestOptions.bitmapTransform(new CircleCrop()).placeholder(R.drawable.member_vip_avatar).error(R.drawable.member_vip_avatar));
        requestBuilder.into(avatarView);

        arrowView.setVisibility(View.VISIBLE);
        memberText.setText(getString(R.string.member_reopen));
        memberText.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_brown));
        memberText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getActivity(), R.drawable.member_reopen),
                null, null, null);
    }

    /**
     * Reloads the model from SessionStore, so it reflects any write there, including the one
     * onMineHomeLoaded makes just before calling it.
     */
    public final void refreshUserInfo() {
        loginModel = SessionStore.instance.getLoginModel();
        if (loginModel != null && loginModel.user != null) {
            // An empty or null name falls back to the phone number.
            if (TextUtils.isEmpty(loginModel.user.name)) {
                nameText.setText(loginModel.user.phonenumber);
            } else {
                nameText.setText(loginModel.user.name);
            }
            // Built from the user's count; a count of 3 gives "优惠券3张 >".
            couponText.setText("优惠券" + loginModel.user.count + "张 >");
            refreshUserView();
        } else {
            showLoggedOut();
        }
    }

    public final void loadCover() {
        HttpClient.postForm(this, "https://api.service.example/cover", null, new ResultCallback<CoverModel>() {
            @Override
            public void success(String msg, CoverModel data) {
                // The cover shows only when isbanner is 0; any other value or a failed request
                // hides it.
                coverImage.setVisibility(data.isbanner == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void fail(Integer errCode, String errMessage) {
                coverImage.setVisibility(View.GONE);
            }
        });
    }

    public final void loadMineHome() {
        HttpClient.postForm(this, "https://api.service.example/mine/home", null, new ResultCallback<MineHomeModel>() {
            @Override
            public void success(String msg, MineHomeModel data) {
                // Both outcomes end the pull-to-refresh animation; a failure shows the server
                // message and leaves the header as it was.
                refreshLayout.finishRefresh();
                onMineHomeLoaded(data);
            }

            @Override
            public void fail(Integer errCode, String errMessage) {
                refreshLayout.finishRefresh();
                ToastUtil.showToast(errMessage);
            }
        });
    }

    /**
     * When a model exists, its user is replaced by the fetched one and saved to the session before
     * refreshUserInfo reads it, so a null userInfo ends in showLoggedOut. With no model nothing is
     * saved and the session is read as it stands.
     */
    public final void onMineHomeLoaded(MineHomeModel data) {
        if (loginModel != null) {
            loginModel.user = data.userInfo;
            SessionStore.instance.setLoginModel(loginModel);
        }
        // parses the url parameter of each jump link; the result is not used
        Stream.of(data.listData).forEach(model -> {
            if (!TextUtils.isEmpty(model.jump)) {
                Uri.parse(model.jump).getQueryParameter("url");
            }
        });
        refreshUserInfo();
    }

    /**
     * Resets the page to logged out: nulls the model and the session, restores the placeholder
     * texts and avatar, hides the four rows, then applies the default look, which loads the
     * default avatar because the model is now null.
     */
    public final void showLoggedOut() {
        loginModel = null;
        SessionStore.instance.setLoginModel(null);
        couponText.setText(R.string.member_count);
        avatarView.setImageResource(R.drawable.member_default_avatar);
        nameText.setText(R.string.member_no_login);
        userRow.setVisibility(View.GONE);
        exchangeRow.setVisibility(View.GONE);
        orderRow.setVisibility(View.GONE);
        settingRow.setVisibility(View.GONE);
        applyDefaultTheme();
    }
}
