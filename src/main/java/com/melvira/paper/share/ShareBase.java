/*
 * Base type for the share actions. It holds a context and the share data, and its static factory
 * maps a platform code to the subclass that performs the share. Callers create an instance, call
 * shareTo, and forward onNewIntent and onActivityResult from their page; these two forwarders do
 * nothing here unless a subclass overrides them. Subclasses can announce a send by broadcast
 * through sendShareRequestSendBroadcast.
 */
package com.melvira.paper.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.melvira.paper.share.model.ShareInfoBean;

public abstract class ShareBase {

    /**
     * 分享平台：QQ好友
     */
    public static final String PLATFORM_QQ = "qq";

    /**
     * 分享平台：QQ空间
     */
    public static final String PLATFORM_QZONE = "qzone";

    /**
     * In createShareInstance, "group" selects the timeline share, while "wechat" below selects the
     * chat share.
     */
    public static final String PLATFORM_WX_TIMELINE = "group";

    public static final String PLATFORM_WX_GROUP = "wechat";

    /**
     * 分享平台：邮件
     */
    public static final String PLATFORM_EMAIL = "email";

    /**
     * 分享文件下载
     */
    public static final String FILE_DOWNLOAD = "file_download";

    /**
     * These JS codes are matched alongside the panel codes. The QQ and Qzone pairs hold identical
     * strings, so either check in those pairs matches.
     */
    public static final String PLATFORM_QQ_JS = "qq";

    public static final String PLATFORM_QZONE_JS = "qzone";

    public static final String PLATFORM_WX_TIMELINE_JS = "wxgroup";

    public static final String PLATFORM_WX_GROUP_JS = "weixin";

    public static final String PLATFORM_WX_MINI_PROGRAM_JS = "miniprogram";

    /**
     * For ShareToQQ this is the application context; that subclass keeps the Activity in a field
     * of its own.
     */
    protected Context context;

    protected ShareInfoBean mShareInfoBean;

    public ShareBase(Context context, ShareInfoBean shareInfoBean) {
        this.context = context;
        this.mShareInfoBean = shareInfoBean;
    }

    public abstract void onDestroy();

    public abstract void shareTo();

    public void onNewIntent(Intent intent) {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * 创建指定平台的分享对象
     *
     * @param context              当前页面
     * @param shareInfoBean        分享数据用于分享面板分享
     * @param platform             平台代码
     * @param shareProgressManager 分享状态管理
     * @return 分享对象，平台未知时为null
     */
    public static ShareBase createShareInstance(final Activity context, ShareInfoBean shareInfoBean,
                                                String platform,ShareProgressManager shareProgressManager) {

        // TextUtils.equals accepts null, so a null platform matches nothing and falls through to
        // the null return.
        if (TextUtils.equals(ShareBase.PLATFORM_QQ, platform) || TextUtils.equals(ShareBase.PLATFORM_QQ_JS, platform)) {
            return new ShareToQQ(context, shareInfoBean,shareProgressManager);

        } else if (TextUtils.equals(ShareBase.PLATFORM_QZONE, platform) || TextUtils.equals(ShareBase.PLATFORM_QZONE_JS, platform)) {
            return new ShareToQZone(context, shareInfoBean,shareProgressManager);

        } else if (TextUtils.equals(ShareBase.PLATFORM_WX_GROUP, platform) || TextUtils.equals(ShareBase.PLATFORM_WX_GROUP_JS, platform)
                || TextUtils.equals(ShareBase.PLATFORM_WX_MINI_PROGRAM_JS, platform)) {
            // The mini-program code is also sent to this chat share class.
            return new ShareToWXGroup(context, shareInfoBean, shareProgressManager);

        } else if (TextUtils.equals(ShareBase.PLATFORM_WX_TIMELINE, platform) || TextUtils.equals(ShareBase.PLATFORM_WX_TIMELINE_JS, platform)) {
            return new ShareToWXTimeline(context, shareInfoBean, shareProgressManager);

        } else if (TextUtils.equals(ShareBase.PLATFORM_EMAIL, platform)) {
            // Email and file download take no progress manager, so they report no share states.
            return new ShareByEmail(context, shareInfoBean);
        } else if (TextUtils.equals(ShareBase.FILE_DOWNLOAD, platform)) {
            return new ShareByFileDownload(context, shareInfoBean);
        }

        // An unknown code returns null, so callers must check the result before calling shareTo.
        return null;
    }

    protected void sendShareRequestSendBroadcast() {
        Intent intent = new Intent();
        // The action and extra key both come from ShareConstants, so a receiver must use the same
        // two strings.
        intent.setAction(ShareConstants.ACTION_SHARE_REQUEST_SEND);
        intent.putExtra(ShareConstants.BROADCAST_KEY_SHARE_BEAN, mShareInfoBean);
        context.sendBroadcast(intent);
    }
}
