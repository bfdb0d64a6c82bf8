/*
 * Copies the file named in the share data into a download location on an I/O thread. It reports
 * the outcome by toast on the main thread and closes the page after a successful copy. The share
 * content is used to build the destination path, and the share data's file path is the source.
 */
package com.melvira.paper.share;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.melvira.paper.share.model.ShareInfoBean;
import com.melvira.paper.update.utils.FileUtils;
import com.melvira.paper.update.utils.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class ShareByFileDownload extends ShareBase {

    private static final String TAG = "ShareByFile";

    public ShareByFileDownload(Context context, ShareInfoBean shareInfoBean) {
        super(context, shareInfoBean);
    }

    @Override
    public void shareTo() {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                try {
                    String destPath = FileUtils.getDownloadPath(mShareInfoBean.getContent());
                    String filePath = mShareInfoBean.getFilePath();
                    // Any exception from building the path or from copying is caught and sent to
                    // onError instead of escaping the source.
                    FileUtils.copy(filePath, destPath);
                    emitter.onNext(true);
                } catch (Exception e) {
                    emitter.onError(e);
                }
                // After onError the emitter drops this onComplete, so the page closes only after a
                // successful copy.
                emitter.onComplete();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean aBoolean) {
                if (aBoolean) {
                    ToastUtils.toast("已保存到Download");
                } else {
                    ToastUtils.toast("下载文档失败，请重试");
                }
            }

            @Override
            public void onError(Throwable e) {
                // The exception is logged under TAG with its stack trace before the toast.
                Log.e(TAG, "下载文档失败", e);
                ToastUtils.toast("下载文档失败，请重试");
            }

            @Override
            public void onComplete() {
                // Closes the page only when the context is an Activity.
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
    }

    @Override
    public void onDestroy() {

    }

}
