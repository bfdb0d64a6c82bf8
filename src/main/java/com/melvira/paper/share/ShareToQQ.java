/*
 * Shares to QQ friends through the QQ SDK and turns each step into a ShareProgressManager state.
 * The constructor gets a Tencent instance and one listener. shareTo builds the bundle and hands it
 * to the SDK, then reports SHARE_SEND as soon as the hand-off succeeds. The user's outcome arrives
 * later through the listener, via the page forwarding onActivityResult, as RECEIVE_RESULT, CANCEL
 * or ERROR. Every event is tagged with PLATFORM_QQ.
 */
package com.melvira.paper.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melvira.paper.share.model.ShareInfoBean;
import com.melvira.paper.share.third.QQShareHelper;
import com.melvira.paper.share.third.ThirdShareApi;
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

public class ShareToQQ extends ShareBase {

    /**
     * Obtained once per instance from ThirdShareApi, using the application context.
     */
    private Tencent tencent;
    /**
     * Kept for the SDK call, while the base class holds only the application context.
     */
    private Activity activity;
    private IUiListener qqShareListener;
    private ShareProgressManager shareProgressManager;

    public ShareToQQ(Activity activity, ShareInfoBean shareInfoBean,
                     ShareProgressManager shareProgressManager) {
        super(activity.getApplicationContext(), shareInfoBean);
        this.activity = activity;
        this.shareProgressManager = shareProgressManager;
        tencent = ThirdShareApi.getTencent(this.activity.getApplicationContext());
        // The same listener serves both shareToQQ and onActivityResultData, so either path leads
        // to the same state updates.
        qqShareListener = new IUiListeners(activity, this);
    }

    @Override
    public void shareTo() {
        // Builds the bundle, calls the QQ SDK, then on the main thread sends the broadcast and the
        // SHARE_SEND state. A failure sets the SHARE_ERROR state.
        QQShareHelper.getInstance().buildShareQQBundle(mShareInfoBean).subscribeOn(AndroidSchedulers.mainThread()).flatMap(new Function<Bundle, ObservableSource<Bundle>>() {
            @Override
            public ObservableSource<Bundle> apply(@io.reactivex.annotations.NonNull Bundle params) throws Exception {
                // The bundle is re-emitted unchanged only to continue the chain, so reaching
                // accept means the request was handed to the SDK, not that the user finished
                // sharing.
                tencent.shareToQQ(activity, params, qqShareListener);
                return Observable.just(params);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Bundle>() {
                    @Override
                    public void accept(Bundle bundle) throws Exception {
                        // The broadcast goes out first; the state update then runs its listener
                        // synchronously before accept returns.
                        sendShareRequestSendBroadcast();
                        shareProgressManager.setCurrentState(ShareProgressManager.STATE_SHARE_SEND,
                                ShareProgressManager.createEvent(PLATFORM_QQ, mShareInfoBean));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors thrown while building the bundle or calling shareToQQ end here as
                        // SHARE_ERROR.
                        shareProgressManager.setCurrentState(ShareProgressManager.STATE_SHARE_ERROR,
                                ShareProgressManager.createEvent(PLATFORM_QQ, mShareInfoBean));
                    }
                });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base implementation does nothing, and request codes other than the QQ one are
        // ignored below.
        super.onActivityResult(requestCode, resultCode, data);
        // QQ share request code
        if (requestCode == 10103) {
            // onActivityResultData passes the returned result to qqShareListener, which turns it
            // into a cancel, result or error state; the owning page must forward onActivityResult
            // for this to happen.
            Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        }
    }

    @Override
    public void onDestroy() {

    }



    /**
     * This is an inner class so it can reach shareProgressManager and mShareInfoBean of the
     * enclosing share, and it holds the Activity only weakly for its liveness check.
     */
    private class IUiListeners implements IUiListener {

        private WeakReference<Activity> mWeakActivity = null;

        IUiListeners(Activity activity, ShareToQQ delegate) {
            mWeakActivity = new WeakReference<>(activity);
        }

        private boolean nonNull() {
            // Returns false once the Activity has been garbage-collected, so late SDK callbacks
            // set no state.
            return mWeakActivity != null && mWeakActivity.get() != null;
        }

        @Override
        public void onCancel() {
            if (nonNull()) {
                shareProgressManager.setCurrentState(ShareProgressManager.STATE_SHARE_CANCEL,
                        ShareProgressManager.createEvent(PLATFORM_QQ, mShareInfoBean));
            }
        }

        @Override
        public void onComplete(Object response) {
            if (nonNull()) {
                // A completed share is reported as RECEIVE_RESULT, and the response object is not
                // passed on.
                shareProgressManager.setCurrentState(ShareProgressManager.STATE_RECEIVE_RESULT,
                        ShareProgressManager.createEvent(PLATFORM_QQ, mShareInfoBean));
            }
        }

        @Override
        public void onError(UiError uiError) {
            if (nonNull()) {
                // The UiError details are dropped, and only the platform and share data go into
                // the event.
                shareProgressManager.setCurrentState(ShareProgressManager.STATE_SHARE_ERROR,
                        ShareProgressManager.createEvent(PLATFORM_QQ, mShareInfoBean));
            }
        }
    }


}
