/*
 * Sends one ShareInfoBean through the IWXAPI client and learns the outcome by broadcast, reporting
 * each step to a ShareProgressManager under the platform tag "wechat". shareTo first registers a
 * receiver for three result actions, then has WXShareHelper send the request on an io thread. When
 * the subscriber runs on the main thread the share is marked as sent, and an error marks it as
 * failed. The real result arrives later as one of the broadcast actions, which
 * ShareResultBroadcastReceiver maps to received, cancelled or error. onDestroy must run to
 * unregister that receiver.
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

public class ShareToWXGroup extends ShareBase {
    /**
     * The application context is used for both registering and unregistering; Android requires a
     * receiver to be unregistered on the same context that registered it.
     */
    private Context context;
    private IWXAPI wxapi;
    private Activity shareMainActivity;
    private ShareProgressManager shareProgressManager;
    /**
     * Null until the first shareTo; replaced on each later call.
     */
    private BroadcastReceiver shareResultReceiver;


    public ShareToWXGroup(Activity shareMainActivity, ShareInfoBean shareInfoBean, ShareProgressManager shareProgressManager) {
        super(shareMainActivity.getApplicationContext(), shareInfoBean);
        this.context = shareMainActivity.getApplicationContext();
        this.shareMainActivity = shareMainActivity;
        this.shareProgressManager = shareProgressManager;
        this.wxapi = ThirdShareApi.getWxapi(shareMainActivity.getApplicationContext());
    }

    @Override
    public void shareTo() {
        // Registered before the request goes out, so a result broadcast cannot arrive before a
        // receiver is listening.
        regShareResultReceiver();
        // The helper's observable emits the SendMessageToWX.Req it sent; that emission means the
        // request was handed over, not that the share succeeded.
        WXShareHelper.getInstance().sendShareToWXGroupRequest(wxapi, mShareInfoBean).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<SendMessageToWX.Req>() {
            @Override
            public void accept(SendMessageToWX.Req req) {
                sendShareRequestSendBroadcast();
                shareProgressManager.setCurrentState(ShareProgressManager.STATE_SHARE_SEND, ShareProgressManager.createEvent("wechat", mShareInfoBean));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // The receiver stays registered after an error and is removed only in onDestroy.
                shareProgressManager.setCurrentState(ShareProgressManager.STATE_SHARE_ERROR, ShareProgressManager.createEvent("wechat", mShareInfoBean));
            }
        });
    }

    @Override
    public void onDestroy() {
        unRegShareResultReceiver();
    }

    private void regShareResultReceiver() {
        try {
            // If shareTo runs twice, the earlier receiver is removed first; otherwise both would
            // be registered and each result would be reported twice.
            if (shareResultReceiver != null) {
                context.unregisterReceiver(shareResultReceiver);
                shareResultReceiver = null;
            }
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("ACTION_WX_SHARE_RESULT_SUCCESS");
            intentFilter.addAction("ACTION_WX_SHARE_RESULT_ERROR");
            intentFilter.addAction("ACTION_WX_SHARE_RESULT_CANCEL");
            shareResultReceiver = new ShareResultBroadcastReceiver();
            // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of this receiver. Any
            // failure while registering is only logged, and shareTo goes on to send the request
            // regardless.
            context.registerReceiver(shareResultReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            Log.d("WXregReceiver", "reg receiver success");
        } catch (Exception e) {
            Log.d("WXregReceiver", "reg receiver error", e);
        }
    }

    private void unRegShareResultReceiver() {
        try {
            // When shareTo never ran, the field is null; the exception from unregisterReceiver is
            // caught and only logged.
            context.unregisterReceiver(shareResultReceiver);
        } catch (Exception e) {
            Log.d("WXregReceiver", "unreg receiver error", e);
        }
    }

    /**
     * Each of the three actions is checked on its own and any other action is ignored. The
     * receiver does not unregister itself, so every matching broadcast until onDestroy updates the
     * progress manager.
     */
    private class ShareResultBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("ACTION_WX_SHARE_RESULT_SUCCESS".equals(action)) {
                shareProgressManager.setCurrentState(ShareProgressManager.STATE_RECEIVE_RESULT, ShareProgressManager.createEvent("wechat", mShareInfoBean));
            }
            if ("ACTION_WX_SHARE_RESULT_CANCEL".equals(action)) {
                shareProgressManager.setCurrentState(ShareProgressManager.STATE_SHARE_CANCEL, ShareProgressManager.createEvent("wechat", mShareInfoBean));
            }
            if ("ACTION_WX_SHARE_RESULT_ERROR".equals(action)) {
                shareProgressManager.setCurrentState(ShareProgressManager.STATE_SHARE_ERROR, ShareProgressManager.createEvent("wechat", mShareInfoBean));
            }
        }
    }
}
