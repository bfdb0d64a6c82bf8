/*
 * Sends one ShareInfoBean through the Tencent SDK and reports each step to a ShareProgressManager
 * under the platform tag "qzone". shareTo has QQShareHelper build a Bundle from the bean, hands it
 * to Tencent.shareToQQ on the main thread, and then marks the share as sent, or as an error if the
 * chain fails. The SDK's final answer comes later. The host activity must forward onActivityResult
 * here, and request code 10103 is routed back into the SDK. The IUiListeners instance then turns
 * cancel, complete or error into the matching progress state.
 */
package com.melvira.paper.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melvira.paper.share.model.ShareInfoBean;
import com.melvira.paper.share.third.QQShareHelper;
import com.melvira.paper.share.third.ThirdShareApi;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;

public class ShareToQZone extends ShareBase {

    /**
     * Kept as a strong reference because shareToQQ needs an Activity to launch from; the listener
     * holds only a weak reference to the same object.
     */
    private Activity activity;
    private ShareProgressManager shareProgressManager;
    /**
     * Fetched from ThirdShareApi with the application context rather than the activity.
     */
    private Tencent tencent;
    /**
     * The same listener is passed to shareToQQ and to Tencent.onActivityResultData, so results
     * forwarded through onActivityResult reach the callbacks created in the constructor.
     */
    private IUiListener qqShareListener;
    private QQShare qqShare;


    /**
     * @param activity              当前的activity
     * @param shareInfoBean         分享的内容
     * @param shareProgressManager  分享进度管理代理对象
     */
    public ShareToQZone(Activity activity, ShareInfoBean shareInfoBean, ShareProgressManager shareProgressManager) {
        // The base class gets only the application context and the bean, not the activity.
        super(activity.getApplicationContext(), shareInfoBean);
        this.activity = activity;
        this.shareProgressManager = shareProgressManager;
        this.tencent = ThirdShareApi.getTencent(activity.getApplicationContext());
        this.qqShareListener = new IUiListeners(this.activity, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10103 is handed to the SDK; every code still reaches the base
        // implementation first.
        if (requestCode == 10103) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        }
    }

    @Override
    public void shareTo() {
        // The bundle is built upstream on an io thread (subscribeOn). The first observeOn moves to
        // the main thread before flatMap so that shareToQQ, which opens UI, runs there. flatMap
        // re-emits the same bundle so the subscriber runs once the SDK call has returned.
        QQShareHelper.getInstance().buildShareQZoneBundle(mShareInfoBean).observeOn(AndroidSchedulers.mainThread()).flatMap(new Function<Bundle, ObservableSource<Bundle>>() {
            @Override
            public ObservableSource<Bundle> apply(Bundle bundle) {
                tencent.shareToQQ(activity, bundle, qqShareListener);
                return Observable.just(bundle);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Bundle>() {
            @Override
            public void accept(Bundle bundle) {
                // Reaching here means only that the request was handed to the SDK, so the state is
                // STATE_SHARE_SEND; the real outcome arrives through IUiListeners.
                sendShareRequestSendBroadcast();
                shareProgressManager.setCurrentState(ShareProgressManager.STATE_SHARE_SEND, ShareProgressManager.createEvent("qzone", mShareInfoBean));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // Any exception from building the bundle or from the shareToQQ call ends up here.
                shareProgressManager.setCurrentState(ShareProgressManager.STATE_SHARE_ERROR, ShareProgressManager.createEvent("qzone", mShareInfoBean));
            }
        });
    }

    @Override
    public void onDestroy() {

    }

    /**
     * Maps SDK callbacks to progress states only while the activity given to the constructor is
     * still reachable; after it has been collected, each callback is dropped. The ShareToQZone
     * argument is not stored, and shareProgressManager and mShareInfoBean are reached through the
     * enclosing instance.
     */
    private class IUiListeners implements IUiListener {
        private WeakReference<Activity> mWeakActivity = null;

        IUiListeners(Activity activity, ShareToQZone shareToQZone) {
            this.mWeakActivity = new WeakReference<>(activity);
        }

        private boolean nonNull() {
            return mWeakActivity != null && mWeakActivity.get() != null;
        }

        @Override
        public void onCancel() {
            if (nonNull()) {
                shareProgressManager.setCurrentState(ShareProgressManager.STATE_SHARE_CANCEL, ShareProgressManager.createEvent("qzone", mShareInfoBean));
            }
        }

        @Override
        public void onComplete(Object response) {
            if (nonNull()) {
                // The response object is not inspected; any completion counts as
                // STATE_RECEIVE_RESULT.
                shareProgressManager.setCurrentState(ShareProgressManager.STATE_RECEIVE_RESULT, ShareProgressManager.createEvent("qzone", mShareInfoBean));
            }
        }

        @Override
        public void onError(UiError e) {
            if (nonNull()) {
                shareProgressManager.setCurrentState(ShareProgressManager.STATE_SHARE_ERROR, ShareProgressManager.createEvent("qzone", mShareInfoBean));
            }
        }
    }
}
