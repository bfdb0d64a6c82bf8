/*
 * Stores and looks up downloaded update info as JSON in a shared-preferences file. Each operation
 * is wrapped in an Observable, so the work happens only when it is subscribed. Saving writes the
 * same JSON under the bean's version and under a fixed last-download key. A lookup by version
 * emits the parsed bean, or completes empty when nothing is stored.
 */
package com.melvira.paper.update;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.melvira.paper.model.UpdateInfoBean;
import com.melvira.paper.update.utils.SPUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class UpdateInfoDAO {
    private static final String SP_FILE_NAME = "update_info";
    private static final String SP_KEY_LAST_DOWNLOAD_VERSION = "last_download_version";

    /**
     * Emits the bean it was given, so callers can chain on it after the write.
     */
    public Observable<UpdateInfoBean> saveDownloadedVersionInfo(final UpdateInfoBean updateInfoBean) {
        return Observable.create(new ObservableOnSubscribe<UpdateInfoBean>() {
            @Override
            public void subscribe(ObservableEmitter<UpdateInfoBean> observableEmitter) throws Exception {
                try {
                    Gson gson = new Gson();
                    String json = gson.toJson(updateInfoBean);
                    // Keyed by version so UpdateInfoRepo can match stored info against a remote
                    // update's new version.
                    SPUtils.put(SP_FILE_NAME, updateInfoBean.getNewVersion(), json);
                    // The fixed key holds a copy that each later save overwrites.
                    SPUtils.put(SP_FILE_NAME, SP_KEY_LAST_DOWNLOAD_VERSION, json);
                    Log.d("VersionInfoByVersion", "success , version = " + json);
                    observableEmitter.onNext(updateInfoBean);
                } catch (Exception e) {
                    observableEmitter.onError(e);
                } finally {
                    observableEmitter.onComplete();
                }
            }
        });
    }

    /**
     * An empty-string default stands for no entry, and JSON that Gson cannot parse is passed
     * downstream as an error.
     */
    public Observable<UpdateInfoBean> getDownloadedVersionInfoByVersion(final String version) {
        return Observable.create(new ObservableOnSubscribe<UpdateInfoBean>() {
            @Override
            public void subscribe(ObservableEmitter<UpdateInfoBean> observableEmitter) throws Exception {
                try {
                    Gson gson = new Gson();
                    Object json = SPUtils.get(SP_FILE_NAME, version, "");
                    if (TextUtils.isEmpty(json.toString())) {
                        Log.e("VersionInfoByVersion", "no found");
                        // no entry: the stream completes without an item
                        return;
                    }
                    Log.d("VersionInfoByVersion", json.toString());
                    observableEmitter.onNext(gson.fromJson(json.toString(), UpdateInfoBean.class));
                } catch (Exception e) {
                    observableEmitter.onError(e);
                } finally {
                    observableEmitter.onComplete();
                }
            }
        });
    }
}
