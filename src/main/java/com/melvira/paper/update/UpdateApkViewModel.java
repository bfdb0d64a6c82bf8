/*
 * Downloads an update APK with the system DownloadManager and installs it once its MD5 matches the
 * update info. downloadUpdate enqueues the request, registers a receiver for download-complete
 * broadcasts and stores the update info as JSON in shared preferences, keyed by the download id.
 * The receiver reads that JSON back by id, finds the local file, checks its MD5 on an IO thread,
 * saves the file path through UpdateInfoRepo and starts the install. A static flag blocks a second
 * download while one is pending.
 */
package com.melvira.paper.update;

import android.app.Application;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.melvira.paper.R;
import com.melvira.paper.model.UpdateInfoBean;
import com.melvira.paper.update.utils.ApplicationUtils;
import com.melvira.paper.update.utils.MD5Util;
import com.melvira.paper.update.utils.NetUtils;
import com.melvira.paper.update.utils.SPUtils;
import com.melvira.paper.update.utils.StoragePathUtils;
import com.melvira.paper.update.utils.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class UpdateApkViewModel {
    /**
     * Static, so it is shared by every instance; it is set after enqueue and cleared in the
     * receiver's finally block whatever the outcome.
     */
    private static boolean isDownloading = false;
    private static final String UPDATE_SAVE_DIR = "/update";
    /**
     * Shared-preferences file that maps a download id, as a string, to the JSON of the update info
     * the download was started for.
     */
    private static final String SP_UPDATE_DOWNLOAD_FILE = "update_download";

    /**
     * Set only after a downloaded file passes the MD5 check, with its local save path filled in;
     * null until then.
     */
    private static UpdateInfoBean lastUpdateInfoBean = null;

    public static UpdateInfoBean getLastUpdateInfoBean() {
        return lastUpdateInfoBean;
    }

    /**
     * Inner, non-static class so it can reach the view model's repo and unregister itself once a
     * completion broadcast is handled.
     */
    private class DownloadUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent data) {
            try {
                long downloadID = data.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // -1 is the default passed to getLongExtra, so it means the broadcast carried no
                // download id.
                if (downloadID == -1) {
                    ToastUtils.toast("下载任务异常");
                    return;
                }
                String filePath = getFilePathFromDownloadManager(downloadID);

                if (!TextUtils.isEmpty(filePath)) {
                    Log.d("DownloadUpdateReceiver", "local path =" + filePath);
                    // downloadUpdate stored this JSON under the same id; an id with no entry gives
                    // the empty-string default.
                    Object json = SPUtils.get(SP_UPDATE_DOWNLOAD_FILE, String.valueOf(downloadID), "");
                    Gson gson = new Gson();
                    final UpdateInfoBean updateInfoBean = gson.fromJson(json.toString(), UpdateInfoBean.class);

                    final File apkFile = new File(filePath);

                    // subscribeOn(Schedulers.io()) runs the digest, the comparison and the save
                    // off the broadcast thread, so onReceive returns before the install starts.
                    MD5Util.getMd5ByFileObservable(apkFile)
                            .flatMap(new Function<String, ObservableSource<String>>() {
                                @Override
                                public ObservableSource<String> apply(String s) throws Exception {
                                    // a package whose MD5 differs from the update info's is not installed
                                    if (!s.equalsIgnoreCase(updateInfoBean.getApkMD5())) {
                                        return Observable.error(new Exception("apk md5 mismatch"));
                                    }
                                    return Observable.just(s);
                                }
                            }).flatMap(new Function<String, Observable<UpdateInfoBean>>() {
                        @Override
                        public Observable<UpdateInfoBean> apply(String s) throws Exception {
                            // The path and the local flag are set before saving, so the stored
                            // JSON lets UpdateInfoRepo later find the file and offer an install
                            // instead of a download.
                            updateInfoBean.setLocalSavePath(apkFile.getPath());
                            lastUpdateInfoBean = updateInfoBean;

                            updateInfoBean.setUpdateInLocal(true);
                            return updateInfoRepo.saveUpdateInfo(updateInfoBean);
                        }
                    })
                            .subscribeOn(Schedulers.io())
                            .subscribe(new Consumer<UpdateInfoBean>() {
                                @Override
                                public void accept(UpdateInfoBean updateInfoBean) throws Exception {
                                    ApplicationUtils.installApk(context, updateInfoBean.getLocalSavePath());
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    // Reached on an MD5 mismatch, a failed save or any error while
                                    // computing the digest.
                                    ToastUtils.toast("更新安装失败");
                                }
                            }, new Action() {
                                @Override
                                public void run() throws Exception {

                                }
                            }, new Consumer<Disposable>() {
                                @Override
                                public void accept(Disposable disposable) throws Exception {

                                }
                            });
                } else {
                    ToastUtils.toast("获取本地安装包失败");
                    Log.e("DownloadUpdateReceiver", "get apk file path error");
                }

            } catch (Exception e) {
                Log.e("DownloadUpdateReceiver", "error", e);
            } finally {
                // Runs as soon as onReceive returns, before the asynchronous check finishes, so a
                // new download can be started while the install chain is still running.
                isDownloading = false;
                unregisterDownloadReceiver();
            }
        }
    }

    private Context context;
    private DownloadManager downloadManager;
    private DownloadUpdateReceiver downloadUpdateReceiver;
    private UpdateInfoRepo updateInfoRepo;

    public UpdateApkViewModel(Application application) {
        context = application.getApplicationContext();

        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        updateInfoRepo = new UpdateInfoRepo(context);

    }

    /**
     * Starts a download unless there is no network or one is already pending, each reported as a
     * toast. The file is named after the new version, so version 2.1.0 is saved as V2.1.0.apk in
     * the update folder. Any exception, such as the Request constructor rejecting a URL that is
     * not http or https, is only reported as a toast.
     */
    public void downloadUpdate(UpdateInfoBean updateInfoBean) {
        try {
            if (!NetUtils.isNetworkAvailable(context)) {
                ToastUtils.toast("无网络");
                return;
            }

            if (isDownloading) {
                ToastUtils.toast("正在下载");
                return;
            }

            File file = new File(StoragePathUtils.getExternalFilesDir() + UPDATE_SAVE_DIR);
            file.mkdirs();

            String saveFileName = "V" + updateInfoBean.getNewVersion() + ".apk";

            DownloadManager.Request request = new DownloadManager.Request(
                    Uri.parse(updateInfoBean.getApkUrl()));

            String appName = context.getString(R.string.app_name);
            String downloadDesc = context.getString(R.string.desc_downloading_app, appName, updateInfoBean.getNewVersion());
            request.setTitle(appName);
            request.setDescription(downloadDesc);

            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            // Hidden from the Downloads app, but progress still shows as a notification.
            request.setVisibleInDownloadsUi(false);
            request.setDestinationInExternalFilesDir(context, UPDATE_SAVE_DIR, saveFileName);

            // Registered before enqueue so the receiver is in place by the time the download can
            // complete.
            registerDownloadReceiver();

            long downloadReference = downloadManager.enqueue(request);

            isDownloading = true;

            Gson gson = new Gson();
            // The receiver needs this entry to rebuild the update info; it is keyed by the id that
            // enqueue just returned.
            SPUtils.put(SP_UPDATE_DOWNLOAD_FILE, String.valueOf(downloadReference), gson.toJson(updateInfoBean));

            ToastUtils.toast("开始下载");
        } catch (Exception e) {
            ToastUtils.toast("更新下载失败");
        }
    }

    public void installUpdate(UpdateInfoBean updateInfoBean) {
        ApplicationUtils.installApk(context, updateInfoBean.getLocalSavePath());
    }

    /**
     * Unregisters any earlier receiver first, so at most one instance listens at a time.
     */
    private void registerDownloadReceiver() {
        try {
            if (downloadUpdateReceiver != null) {
                unregisterDownloadReceiver();
            }
            downloadUpdateReceiver = new DownloadUpdateReceiver();
            IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            context.registerReceiver(downloadUpdateReceiver, intentFilter);
        } catch (Exception e) {
            Log.e("down", "error", e);
        }
    }

    /**
     * Clearing the field makes a second call do nothing; errors from unregistering are only
     * logged.
     */
    private void unregisterDownloadReceiver() {
        try {
            if (downloadUpdateReceiver != null) {
                context.unregisterReceiver(downloadUpdateReceiver);
                downloadUpdateReceiver = null;
            }
        } catch (Exception e) {
            Log.e("down", "error", e);
        }
    }

    /**
     * Returns the local file path of a successful download. Returns null when there is no row for
     * the id, when the status is anything else, or when the query throws; the cursor is closed on
     * every path.
     */
    private String getFilePathFromDownloadManager(long downloadId) {

        DownloadManager.Query query = new DownloadManager.Query();

        query.setFilterById(downloadId);

        Cursor c = null;
        try {
            c = downloadManager.query(query);

            if (c.moveToFirst()) {
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));

                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        String path = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        return Uri.parse(path).getPath();
                    } else {
                        return c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                    }
                }
                // any status other than successful counts as a failed download
                ToastUtils.toast("下载失败");
                return null;
            }
        } catch (Exception e) {
            Log.e("DownloadManager", "error", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

}
