/*
 * Gathers app-wide helpers that run on the application context held in a static field:
 * phone-number checks, screen-unit conversion, SDK start-up, a per-device dialog flag, clipboard
 * copying, and launching screens or other apps. Launches that go through the application context
 * add FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is started from outside an
 * activity. The two methods that take a Context use the caller's context instead. The login model
 * in the session store decides whether the invite screen or the login screen opens.
 */
package app.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import app.session.SessionStore;

import com.annimon.stream.Optional;

import com.melvira.paper.PaperApplication;
import com.melvira.paper.activity.InviteFriendsActivity;
import com.melvira.paper.activity.LoginActivity;
import com.melvira.paper.activity.ReportDetailActivity;
import com.melvira.paper.activity.WebViewActivity;
import com.melvira.paper.model.PaperModel;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.commonsdk.UMConfigure;
import com.melvira.paper.R;

import java.util.regex.Pattern;

public class AppNavigator {

    /**
     * Whatever getInstance returns when this class loads is kept here for the life of the process
     * and used by every static method below.
     */
    public static Context appContext = PaperApplication.getInstance();

    /**
     * Accepts exactly 11 digits starting with 1, with a second digit from 3 to 9, so 13912345678
     * passes and 12912345678 fails; phoneNumber must not be null, since its length is read first.
     */
    public static boolean isValidPhoneNumber(String phoneNumber) {
        return (phoneNumber.length() == 11 && (Pattern.compile("^(1[3-9]\\d{9}$)")).matcher(phoneNumber).matches());
    }

    public static int getScreenWidth() {
        return appContext.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Starts the analytics, crash-reporting and messaging SDKs with the app context, then
     * registers the app id with the messaging API; the true flags turn on debug output for crash
     * reports and signature checking for the messaging API.
     */
    public static void initSdks() {
        UMConfigure.init(appContext, UMConfigure.DEVICE_TYPE_PHONE, null);
        CrashReport.initCrashReport(appContext, "YOUR_BUGLY_APP_ID", true);
        IWXAPI api = WXAPIFactory.createWXAPI(appContext, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * The key joins a fixed prefix with the device id, so the flag written by markDialogShown is
     * seen only under the same device id; a missing key reads as false.
     */
    public static boolean hasShownDialog() {
        return PrefsUtils.getConfigBooleanOrFalse("SP_HAS_SHOW_DIALOG" + DeviceInfo.getDeviceId(appContext));
    }

    public static void markDialogShown() {
        PrefsUtils.putConfigBoolean("SP_HAS_SHOW_DIALOG" + DeviceInfo.getDeviceId(appContext), true);
    }

    public static void openInviteFriends() {
        // The first branch is taken when there is no login model; the user is then
        // sent to log in.
        if (Optional.ofNullable(SessionStore.instance.getLoginModel()).isEmpty()) {
            Intent intent = new Intent(appContext, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        } else {
            Intent intent = new Intent(appContext, InviteFriendsActivity.class);
            intent.putExtra("URL", "https://static.app.example/h5/liebian/index.html#/");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        }
    }

    public static void openWebView(String title, String url) {
        Intent intent = new Intent(appContext, WebViewActivity.class);
        intent.putExtra("TITLE", title);
        intent.putExtra("URL", url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 10dp at density 2.75 gives 27.5
     * + 0.5 = 28.
     */
    public static int dpToPx(float dp) {
        float density = appContext.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5F);
    }

    public static void copyToClipboard(String label, String text) {
        copyToClipboardWithToast(label, text, "已复制到剪贴板里");
    }

    /**
     * Replaces the clipboard content with a plain-text clip under the given label, then shows the
     * toast text; copyToClipboard passes a fixed copied-to-clipboard message.
     */
    public static void copyToClipboardWithToast(String label, String text, String toast) {
        ClipboardManager clipboard = (ClipboardManager) appContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(label, text);
        clipboard.setPrimaryClip(clip);
        ToastUtil.showToast(toast);
    }

    /**
     * The id is appended unencoded to a custom-scheme chat URI; if no installed app handles that
     * scheme, startActivity throws ActivityNotFoundException, which is not caught here.
     */
    public static void openQqChat(String qq) {
        String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    /**
     * Reads the media DATA column for the URI and returns the value in the first row. A null
     * cursor falls back to the URI's own path, and any exception is printed and gives null.
     */
    public static String getRealPathFromUri(Activity context, Uri uri) {
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.managedQuery(uri, proj, null, null, null);
            if (cursor == null) {
                return uri.getPath();
            }
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(columnIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Passes the url query parameter of item.jump, decoded by Uri, together with the model itself.
     * Any exception shows an error toast instead, for example from getQueryParameter on an opaque
     * jump such as mailto:a, or from a failed startActivity.
     */
    public static void openReportDetail(Context context, PaperModel item) {
        try {
            Uri uri = Uri.parse(item.jump);
            Intent intent = new Intent(context, ReportDetailActivity.class);
            intent.putExtra("URL", uri.getQueryParameter("url"));
            intent.putExtra("PAPER_MODEL", item);
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtil.showToast(context.getString(R.string.post_detail_exception));
        }
    }

    /**
     * For package com.example this gives com.example.fileprovider; it has to match the authority
     * of a declared FileProvider for URIs built with it to resolve.
     */
    public static String getFileProviderAuthority() {
        return appContext.getPackageName() + ".fileprovider";
    }

    /**
     * ACTION_SENDTO with empty mailto: data limits the choice to apps that handle email; a failure
     * to start, such as having no such app, is only printed.
     */
    public static void sendEmail(Context ctx, String subject, String text) {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            ctx.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
