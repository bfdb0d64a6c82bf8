/*
 * Sends a report through the server. shareTo opens a dialog for the text, and the typed content
 * plus the share data's extra info go to the report API. The request runs on an I/O thread, the
 * outcome is shown as a toast on the main thread, and the page closes once the stream completes.
 */
package com.melvira.paper.share;

import android.app.Activity;
import android.content.Context;

import com.melvira.paper.api.RetrofitClient;
import com.melvira.paper.model.BaseResponse;
import com.melvira.paper.share.model.ShareInfoBean;
import com.melvira.paper.update.utils.ToastUtils;
import com.melvira.paper.view.ReportDialog;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class ShareByEmail extends ShareBase {

    public ShareByEmail(Context context, ShareInfoBean shareInfoBean) {
        super(context, shareInfoBean);
    }

    @Override
    public void shareTo() {
        ReportDialog reportDialog = new ReportDialog(context, new ReportDialog.Delegate() {
            @Override
            public void onBtnClick(String content) {
                // The request starts only from the dialog button, with whatever text the dialog
                // passes.
                sendEmail(content);
            }
        });
        reportDialog.show();
    }


    /**
     * 发送邮件请求
     */
    private void sendEmail(String content) {
        String extraInfo = mShareInfoBean.getExtraInfo();
        RetrofitClient.INSTANCE.getApiRxService().sendReportSync(content, extraInfo).map(new Function<BaseResponse<String>, Boolean>() {
            @Override
            public Boolean apply(BaseResponse<String> stringBaseResponse) throws Exception {
                // Only a response code of exactly 10000 counts as sent. Any other code becomes
                // false and shows the failure toast, not an error.
                return stringBaseResponse.getCode() == 10000;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean aBoolean) {
                if (aBoolean) {
                    ToastUtils.toast("已发送");
                } else {
                    ToastUtils.toast("发送失败，请重试");
                }
            }

            @Override
            public void onError(Throwable e) {
                // After an error, onComplete is not called, so the page stays open.
                e.printStackTrace();
                ToastUtils.toast("发送失败，请重试");
            }

            @Override
            public void onComplete() {
                // Reached after a success or after any other response code, so the page closes in
                // both cases; a context that is not an Activity closes nothing.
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
