/*
 * Decides whether an update can be installed from a file already on disk, working on top of
 * UpdateInfoDAO. The lookup by version string goes straight to the DAO. The overload that takes
 * the remote info falls back to that remote bean whenever nothing is stored, the stored file is
 * gone or the lookup fails.
 */
package com.melvira.paper.update;

import android.content.Context;
import android.util.Log;

import com.melvira.paper.model.UpdateInfoBean;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.io.File;

public class UpdateInfoRepo {
    private Context context;
    private UpdateInfoDAO updateInfoDAO;

    public UpdateInfoRepo(Context context) {
        this.context = context;
        updateInfoDAO = new UpdateInfoDAO();
    }

    public Observable<UpdateInfoBean> loadUpdateInfoFromLocal(final String version) {
        return updateInfoDAO.getDownloadedVersionInfoByVersion(version);
    }

    /**
     * Emits one bean: the stored one, marked as local, if its saved APK still exists; otherwise
     * remoteUpdateInfo.
     */
    public Observable<UpdateInfoBean> loadUpdateInfoFromLocal(final UpdateInfoBean remoteUpdateInfo) {
        return updateInfoDAO.getDownloadedVersionInfoByVersion(remoteUpdateInfo.getNewVersion())
                .flatMap(new Function<UpdateInfoBean, ObservableSource<UpdateInfoBean>>() {
                    @Override
                    public ObservableSource<UpdateInfoBean> apply(UpdateInfoBean updateInfoBean) throws Exception {
                        if (updateInfoBean == null) {
                            return Observable.just(remoteUpdateInfo);
                        } else {
                            // A stored entry without a save path makes the File constructor throw,
                            // and onErrorResumeNext turns that into the remote bean.
                            File file = new File(updateInfoBean.getLocalSavePath());
                            if (file.exists()) {
                                updateInfoBean.setUpdateInLocal(true);
                                return Observable.just(updateInfoBean);
                            } else {
                                return Observable.just(remoteUpdateInfo);
                            }
                        }
                    }
                })
                .switchIfEmpty(Observable.just(remoteUpdateInfo))
                .onErrorResumeNext(new Function<Throwable, ObservableSource<? extends UpdateInfoBean>>() {
                    @Override
                    public ObservableSource<? extends UpdateInfoBean> apply(Throwable throwable) throws Exception {
                        Log.e("loadUpdateInfoFromLocal", "error", throwable);
                        return Observable.just(remoteUpdateInfo);
                    }
                });
    }

    public Observable<UpdateInfoBean> saveUpdateInfo(final UpdateInfoBean updateInfoBean) {
        return updateInfoDAO.saveDownloadedVersionInfo(updateInfoBean);
    }
}
