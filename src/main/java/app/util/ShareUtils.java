package app.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;

import java.io.File;
import java.util.List;

public class ShareUtils {

    /**
     * 分享到QQ
     */
    public static void shareToQQ(Context context, String filename) {
        String QQ = "com.tencent.mobileqq";
        if (!isAppInstalled(context, QQ)) {
            ToastUtil.showToast(context, "您还没有安装QQ");
            return;
        }
        shareFileToComponent(context, filename, QQ, "com.tencent.mobileqq.activity.JumpActivity");
    }

    /**
     * 分享到微信
     */
    public static void shareToWeChat(Context context, String filename) {
        String WECHAT = "com.tencent.mm";
        if (!isAppInstalled(context, WECHAT)) {
            ToastUtil.showToast(context, "您还没有安装微信");
            return;
        }
        shareFileToComponent(context, filename, WECHAT, "com.tencent.mm.ui.tools.ShareImgUI");
    }

    /**
     * 分享本地文件
     */
    public static void shareFileToComponent(Context context, String filename, String pkgName, String className) {
        // A null or empty filename returns without any message.
        if (TextUtils.isEmpty(filename)) return;

        disableFileUriCheck();

        Intent intent = new Intent("android.intent.action.SEND");
        intent.setComponent(new ComponentName(pkgName, className));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile((new File(filename))));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("*/*");
        context.startActivity(Intent.createChooser(intent, "分享"));
    }

    /**
     * Walks the installed-package list and compares package names exactly; a null list counts as
     * not installed. On newer platforms the list holds only packages this app is allowed to see.
     */
    public static boolean isAppInstalled(Context context, String pkgName) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> installedPackages = pm.getInstalledPackages(0);

        if (installedPackages != null) {
            for (int i = 0; i < installedPackages.size(); i++) {
                if (pkgName.equals(installedPackages.get(i).packageName)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 重置VmPolicy，使file://形式的Uri可以分享出去
     */
    public static void disableFileUriCheck() {
        // Acts only on API 18 and above; below that the method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
    }
}
