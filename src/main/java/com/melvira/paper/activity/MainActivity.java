/*
 * Hosts the two-tab home screen: an EasyNavigationBar switches between HomePaperFragment and
 * MemberCenterFragment, and each tab click records tabIndex and posts a TabLoadDataEvent. It also
 * runs a repeating document refresh on the base handler and shows a one-time privacy dialog that
 * gates QQ and other SDK setup. Incoming share or view intents are routed to PaperUploadActivity,
 * or to LoginActivity when no session is stored. Back needs two presses within three seconds to
 * close every activity and kill the process.
 */
package com.melvira.paper.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.net.HttpClient;
import app.net.ResultCallback;
import app.qq.QqManager;
import app.session.SessionStore;
import app.ui.widget.AgreementSpan;
import app.util.AppNavigator;
import app.util.DeviceInfo;
import app.util.DocumentScanner;
import app.util.ToastUtil;

import com.melvira.paper.R;
import com.melvira.paper.event.TabLoadDataEvent;
import com.melvira.paper.fragment.HomePaperFragment;
import com.melvira.paper.fragment.MemberCenterFragment;
import com.melvira.paper.model.UpgradeModel;
import com.next.easynavigation.view.EasyNavigationBar;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements EasyNavigationBar.OnTabClickListener {

    public EasyNavigationBar navigationBar;
    public HomePaperFragment homeFragment;

    /**
     * 导航栏文字数组
     */
    public String[] titles = {"论文检测", "会员中心"};
    /**
     * 导航栏图标
     */
    public int[] selectedIcons = {R.drawable.tab_check_selected, R.drawable.tab_member_selected};
    /**
     * titles, selectedIcons, unselectedIcons and fragments line up by index: entry 0 is the home
     * paper tab, entry 1 the member center.
     */
    public int[] unselectedIcons = {R.drawable.tab_check_unselected, R.drawable.tab_member_unselected};

    public List<Fragment> fragments = new ArrayList<>();

    /**
     * Last tab clicked, set by onTabClickEvent; it stays 0 until the first click.
     */
    public int tabIndex;

    /**
     * Time of the previous back press in milliseconds, or 0 before the first press.
     */
    public long lastBackPressedTime = 0;

    /*
     * 定时刷新文件列表
     * */
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // While offline no scan is started; the check simply repeats in 30 seconds.
            if (!DeviceInfo.isNetworkAvailable(MainActivity.this)) {
                handler.postDelayed(refreshRunnable, 30000);
                return;
            }

            // The next run is scheduled only once the scan calls back, so this loop never starts a
            // second scan while one is running.
            DocumentScanner.refreshDocuments(true, (documents, hasMore) -> {
                // A scan that ends after onDestroy does not start the loop again
                if (!isDestroyed()) {
                    handler.postDelayed(refreshRunnable, 30000);
                }
            });
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initView() {
        handleIntent(getIntent());

        navigationBar = findViewById(R.id.navigation_bar);
        homeFragment = new HomePaperFragment();
        fragments.add(homeFragment);
        fragments.add(new MemberCenterFragment());
        navigationBar.titleItems(titles);
        navigationBar.selectIconItems(selectedIcons);
        navigationBar.normalIconItems(unselectedIcons);
        navigationBar.fragmentList(fragments);
        navigationBar.fragmentManager(getSupportFragmentManager());
        navigationBar.canScroll(false);
        navigationBar.build();
        navigationBar.setOnTabClickListener(this);

        handler.post(refreshRunnable);
        showPrivacyDialog();
        loadUpgradeInfo();
    }

    public final void loadUpgradeInfo() {
        HttpClient.postForm(this, "https://api.thesis-service.example/version/upgrade", null, new ResultCallback<UpgradeModel>() {
            @Override
            public void success(String message, UpgradeModel model) {

            }

            @Override
            public void fail(Integer code, String message) {

            }
        });
    }

    public final void showPrivacyDialog() {
        // Once the dialog has been accepted, later launches skip it and initialize QQ right away.
        if (AppNavigator.hasShownDialog()) {
            QqManager.instance.init(this);
            return;
        }

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_privacy, null, false);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();

        TextView content = view.findViewById(R.id.tv_content);
        TextView cancel = view.findViewById(R.id.tv_cancel);
        TextView confirm = view.findViewById(R.id.tv_confirm);
        String contentText = "感谢您使用学术文档校对！我们非常重视您的个人信息和隐私保护，为了更好的保障你的个人权益，请您在使用我们的产品前认真阅读《"
                + "使用协议" + "》和《" + "隐私政策" + "》。感谢您的信任并同意后开始使用我们的产品和服务。";
        SpannableString spannableString = new SpannableString(contentText);
        // Each link span covers the first occurrence of its word: the start comes from indexOf and
        // the end adds the word length, so both words must stay in contentText or indexOf returns
        // -1 and setSpan throws.
        int agreementStart = contentText.indexOf("使用协议");
        ClickableSpan agreementSpan = new AgreementSpan(this, 0);
        spannableString.setSpan(agreementSpan, agreementStart, agreementStart + "使用协议".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int privacyStart = contentText.indexOf("隐私政策");
        ClickableSpan privacySpan = new AgreementSpan(this, 1);
        spannableString.setSpan(privacySpan, privacyStart, privacyStart + "隐私政策".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setText(spannableString);
        content.setMovementMethod(LinkMovementMethod.getInstance());

        cancel.setOnClickListener(v -> {
            dialog.dismiss();
            // Declining closes every activity in the task and then kills the process, so the app
            // cannot be used without accepting.
            finishAffinity();
            android.os.Process.killProcess(android.os.Process.myPid());
        });

        confirm.setOnClickListener(v -> {
            dialog.dismiss();
            // Accepting records the choice so that showPrivacyDialog takes the early return next
            // time. It also reloads the home list and defers QQ and SDK setup by 10 seconds.
            AppNavigator.markDialogShown();
            homeFragment.reloadData();
            handler.postDelayed(() -> {
                QqManager.instance.init(MainActivity.this);
                AppNavigator.initSdks();
            }, 10000);
        });

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // The dialog is four fifths of the screen width (for example 1080 px gives 864 px), with
        // its height fitted to the content.
        dialog.getWindow().setLayout(AppNavigator.getScreenWidth() * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public int getTabIndex() {
        return this.tabIndex;
    }

    @Override
    public void onBackPressed() {
        // The second press exits only if it comes at most 3000 ms after the first: presses at
        // 10,000 and 12,500 ms exit, while presses at 10,000 and 14,000 ms record the new time and
        // show the toast again.
        if (this.lastBackPressedTime > 0 && System.currentTimeMillis() - this.lastBackPressedTime <= 3000) {
            finishAffinity();
            android.os.Process.killProcess(android.os.Process.myPid());
            return;
        }

        this.lastBackPressedTime = System.currentTimeMillis();
        ToastUtil.show("再按一次返回键退出应用");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the queued refresh; together with the isDestroyed check in the scan callback, this
        // ends the loop.
        handler.removeCallbacks(refreshRunnable);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent reaching an existing instance goes through the same share and login handling
        // as the launch intent.
        handleIntent(intent);
    }

    @Override
    public boolean onTabClickEvent(View view, int position) {
        navigationBar.selectTab(position);
        tabIndex = position;
        EventBus.getDefault().post(new TabLoadDataEvent(position));
        return false;
    }

    public final void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        // SEND and VIEW both go to handleSharedFile; the TO_LOGIN check below runs independently,
        // so one intent can trigger both.
        if (Intent.ACTION_SEND.equals(intent.getAction())
                || Intent.ACTION_VIEW.equals(intent.getAction())) {
            handleSharedFile(intent);
        }

        if (intent.getBooleanExtra("TO_LOGIN", false)) {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    public final void handleSharedFile(Intent intent) {
        Uri uri = intent.getData();
        // The file comes from getData first and falls back to the first ClipData item, where SEND
        // intents can carry their content.
        if (uri == null && intent.getClipData() != null && intent.getClipData().getItemCount() > 0) {
            uri = intent.getClipData().getItemAt(0).getUri();
        }
        if (uri == null) {
            return;
        }

        String filePath = AppNavigator.getRealPathFromUri(this, uri);
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        // Without a stored session the user is sent to login and the shared file is not kept, so
        // it has to be shared again after signing in.
        if (SessionStore.instance.getLoginModel() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }

        Intent filecheckIntent = new Intent(this, PaperUploadActivity.class);
        filecheckIntent.putExtra("FILE_PATH", filePath);
        startActivity(filecheckIntent);
    }
}
