/*
 * Static entry point that opens SocialShareActivity with either a JSON protocol string or a list
 * of ShareInfoBean, and keeps one pending ShareCallback in a static field. The activity later
 * calls notifyShareSuccess or notifyShareCancel. Each delivers to the stored callback at most once
 * and then clears it, so further notifications do nothing until socialShare is called again.
 */
package com.melvira.paper.share;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.melvira.paper.share.model.ShareInfoBean;

import java.util.ArrayList;

public class ShareUtil {
    private static final String TAG = "ShareUtil";

    /**
     * Holds one callback at a time; a new socialShare call replaces a pending one, which is then
     * never notified.
     */
    private static ShareCallback sShareCallback;

    public interface ShareCallback {
        void onSuccess(ShareInfoBean shareInfoBean, String shareType, String jsCallback);

        void onCancel(ShareInfoBean shareInfoBean, String shareType, String jsCallback);
    }


    /**
     * 新的分享接口
     *
     * @param context
     * @param parmas
     */
    public static void socialShare(Context context, String parmas, ShareCallback shareCallback) {
        // Stored before the empty check, so an empty params string leaves this callback set even
        // though no activity is opened.
        sShareCallback = shareCallback;
        Intent intent = new Intent(context, SocialShareActivity.class);
        if (TextUtils.isEmpty(parmas)) {
            return;
        }
        intent.putExtra(SocialShareActivity.INTENT_PARAMS, parmas);
        context.startActivity(intent);
    }

    /***
     * 新的分享接口
     */
    public static void socialShare(Context context, ArrayList<ShareInfoBean> shareInfoList, ShareCallback shareCallback) {
        sShareCallback = shareCallback;
        Intent intent = new Intent(context, SocialShareActivity.class);
        // Read back in SocialShareActivity with getParcelableArrayListExtra under the same key.
        intent.putExtra(SocialShareActivity.INTENT_PARAMS_SHARE_INFO, shareInfoList);
        context.startActivity(intent);
    }

    /***
     * 通知分享结果
     */
    public static void notifyShareSuccess(ShareInfoBean shareInfoBean, String shareType, String jsCallback) {
        if (sShareCallback != null) {
            sShareCallback.onSuccess(shareInfoBean, shareType, jsCallback);
            // Cleared after the call so one share cannot report both success and cancel to the
            // same callback.
            sShareCallback = null;
        }
    }

    /***
     * 通知分享取消
     */
    public static void notifyShareCancel(ShareInfoBean shareInfoBean, String shareType, String jsCallback) {
        if (sShareCallback != null) {
            sShareCallback.onCancel(shareInfoBean, shareType, jsCallback);
            sShareCallback = null;
        }
    }

}
