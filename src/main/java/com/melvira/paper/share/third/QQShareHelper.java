/*
 * Turns a ShareInfoBean into the Bundle of string and int extras used for a QQ or QZone share,
 * wrapped in a cold Observable. The two public methods differ only in the destination constant
 * they pass to buildBundle, which sets cflag to 1 for QZone and 0 for QQ. Image shares carry only
 * a local file path, and every other type becomes a link share with title, target URL, summary and
 * picture URL.
 */
package com.melvira.paper.share.third;

import android.os.Bundle;
import android.text.TextUtils;

import com.melvira.paper.share.model.ShareInfoBean;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class QQShareHelper {

    private static final String TAG = "QQShareHelper";

    private static final QQShareHelper INSTANCE = new QQShareHelper();

    public static QQShareHelper getInstance() {
        return INSTANCE;
    }

    private QQShareHelper(){}

    private static final String APPNAME = "\u8003\u7814";

    private static final int DEST_QQ = 1;
    private static final int DEST_QZONE = 2;

    // 默认分享图片
    private String DEFAULT_PIC = "";

    /**
     * The Bundle is built when the Observable is subscribed, and again on each subscription. Any
     * exception from buildBundle, such as one caused by a null shareInfo, reaches the subscriber
     * through onError.
     */
    public Observable<Bundle> buildShareQQBundle(final ShareInfoBean shareInfo) {
        return Observable.create(new ObservableOnSubscribe<Bundle>() {
            @Override
            public void subscribe(ObservableEmitter<Bundle> e) {
                try {
                    Bundle result = buildBundle(shareInfo, DEST_QQ);
                    e.onNext(result);
                } catch (Exception ex) {
                    e.onError(ex);
                }
                e.onComplete();
            }
        });
    }

    public Observable<Bundle> buildShareQZoneBundle(final ShareInfoBean shareInfo) {
        return Observable.create(new ObservableOnSubscribe<Bundle>() {
            @Override
            public void subscribe(ObservableEmitter<Bundle> e) {
                try {
                    Bundle result = buildBundle(shareInfo, DEST_QZONE);
                    e.onNext(result);
                } catch (Exception ex) {
                    e.onError(ex);
                }
                e.onComplete();
            }
        });
    }


    /**
     * Keys common to every share are written first. For example, a QZone share of type "imgshare"
     * yields appName, cflag 1, req_type 5 and imageLocalUrl, and returns before any link fields
     * are set.
     */
    private Bundle buildBundle(ShareInfoBean shareInfo, int dest) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("appName", APPNAME);

        int cflag = dest == DEST_QZONE ? 1 : 0;
        bundle.putInt("cflag", cflag);

        if ("imgshare".equals(shareInfo.getType())) {
            bundle.putInt("req_type", 5);
            bundle.putString("imageLocalUrl",shareInfo.getLocalUrl());
            return bundle;
        }

        bundle.putString("title", shareInfo.getTitle());
        bundle.putString("targetUrl", shareInfo.getUrl());
        bundle.putString("summary", shareInfo.getContent());
        // A null or empty picture URL falls back to DEFAULT_PIC, so the imageUrl key is written on
        // every link share.
        String picpath = TextUtils.isEmpty(shareInfo.getPicUrl()) ? DEFAULT_PIC : shareInfo.getPicUrl();
        bundle.putString("imageUrl", picpath);

        bundle.putInt("req_type", 1);
        return bundle;
    }

}
