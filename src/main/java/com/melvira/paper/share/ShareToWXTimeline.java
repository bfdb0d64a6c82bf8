/*
 * Sends one ShareInfoBean as a timeline share through the IWXAPI client and tracks its outcome by
 * broadcast. Each step is reported to a ShareProgressManager under the platform tag "group".
 * shareTo registers a receiver for the success, error and cancel actions and then runs
 * WXShareHelper.sendShareToTimelineRequest on an io thread. The main-thread subscriber marks the
 * share as sent, or as an error if the request fails. The later result broadcast decides received,
 * cancelled or error. The receiver lives until onDestroy unregisters it.
 */
package com.melvira.paper.share;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.melvira.paper.share.model.ShareInfoBean;
import com.melvira.paper.share.third.ThirdShareApi;
import com.melvira.paper.share.third.WXShareHelper;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class ShareToWXTimeline extends ShareBase {
    /**
     * The application context is the one both registerReceiver and unregisterReceiver are called
     * on; the two calls must use the same context.
     */
    private Context context;
    private IWXAPI wxapi;
    private ShareProgressManager shareProgressManager;
    /**
     * Null before the first shareTo; each later shareTo swaps in a new instance.
     */
    private BroadcastReceiver shareResultReceiver;

    public ShareToWXTimeline(Activity shareMainActivity, ShareInfoBean shareInfoBean, ShareProgressManager shareProgressManager) {
        super(shareMainActivity.getApplicationContext(), shareInfoBean);
        this.context = shareMainActivity.getApplicationContext();
        this.shareProgressManager = shareProgressManager;
        this.wxapi = ThirdShareApi.getWxapi(shareMainActivity.getApplicationContext());
    }

    @Override
    public void shareTo() {
        // Listening starts before the request is sent, so an early result broadcast is not missed.
        regShareResultReceiver();
        // An emitted Req only confirms the request was sent; success is decided later by the
        // broadcast.
        WXShareHelper.getInstance().sendShareToTimelineRequest(wxapi, mShareInfoBean).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<SendMessageToWX.Req>() {
            @Override
            public void accept(SendMessageToWX.Req req) {
                sendShareRequestSendBroadcast();
                shareProgressManager.setCurrentState(ShareProgressManager.STATE_SHARE_SEND, ShareProgressManager.createEvent("group", mShareInfoBean));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // Covers failures in building or sending the request; the receiver registered
                // above is left in place.
                shareProgressManager.setCurrentState(ShareProgressManager.STATE_SHARE_ERROR, ShareProgressManager.createEvent("group", mShareInfoBean));
            }
        });
    }

    @Override
    public void onDestroy() {
        // Removes the result receiver; this is the only place it is released.
        unRegShareResultReceiver();
    }

    private void regShareResultReceiver() {
        try {
            // A repeated shareTo unregisters the previous receiver so that one broadcast does not
            // update the state twice.
            if (shareResultReceiver != null) {
                context.unregisterReceiver(shareResultReceiver);
                shareResultReceiver = null;
            }
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("ACTION_WX_SHARE_RESULT_SUCCESS");
            intentFilter.addAction("ACTION_WX_SHARE_RESULT_ERROR");
            intentFilter.addAction("ACTION_WX_SHARE_RESULT_CANCEL");
            shareResultReceiver = new ShareResultBroadcastReceiver();
            // Not exported, so only broadcasts from within this app are delivered. Errors are
            // logged at error level and do not stop the request that follows.
            context.registerReceiver(shareResultReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
            Log.e("WXregShareReceiver", "reg receiver error", e);
        }
    }

    private void unRegShareResultReceiver() {
        try {
            // With no prior shareTo the field is null; the exception this raises is caught and
            // logged.
            context.unregisterReceiver(shareResultReceiver);
        } catch (Exception e) {
            Log.e("WXregShareReceiver", "unreg receiver error", e);
        }
    }

    /**
     * Translates the three result actions into progress states and ignores any other action. It
     * stays registered after a result, so a repeated broadcast is reported again.
     */
    private class ShareResultBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            String action = intent.getAction();
            if ("ACTION_WX_SHARE_RESULT_SUCCESS".equals(action)) {
                shareProgressManager.setCurrentState(ShareProgressManager.STATE_RECEIVE_RESULT, ShareProgressManager.createEvent("group", mShareInfoBean));
            }
            if ("ACTION_WX_SHARE_RESULT_CANCEL".equals(action)) {
                shareProgressManager.setCurrentState(ShareProgressManager.STATE_SHARE_CANCEL, ShareProgressManager.createEvent("group", mShareInfoBean));
            }
            if ("ACTION_WX_SHARE_RESULT_ERROR".equals(action)) {
                shareProgressManager.setCurrentState(ShareProgressManager.STATE_SHARE_ERROR, ShareProgressManager.createEvent("group", mShareInfoBean));
            }
        }
    }
}
