/*
 * Downloads a file with OkGo into a given folder and remembers where it landed, so later calls can
 * find the copy without downloading again. After a download ends without error, its absolute path
 * and save time are written as JSON into the config preferences, keyed by the MD5 hash of the URL.
 * getCachedFile and isCached read that same key back, parse the record and check that the file
 * still exists on disk. The caller hears about progress, success and failure only through the
 * UploadListener passed to download.
 */
package com.melvira.paper.net;

import android.content.Context;
import android.text.TextUtils;

import app.net.UploadListener;
import app.util.FileUtils;
import app.core.base.util.HashUtils;
import app.util.Logger;
import app.util.PrefsUtils;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.io.Serializable;

public class DownloadManager {

    /**
     * Shared instance; the class has no fields of its own, because the cache records live in
     * preferences.
     */
    public static DownloadManager instance = new DownloadManager();

    /**
     * Returns the cached file for a URL, or null when there is no record, the record has no path,
     * or the file is no longer on disk; a record whose file is gone is left in place.
     */
    public File getCachedFile(String fileUrl) {
        String json = PrefsUtils.getConfigStringOrNull(HashUtils.md5(fileUrl));
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        DownloadFile downloadFile = JSON.parseObject(json, DownloadFile.class);
        if (downloadFile == null || TextUtils.isEmpty(downloadFile.getFilePath())) {
            return null;
        }
        File file = new File(downloadFile.getFilePath());
        if (file.exists()) {
            Logger.logError("DownloadFile: " + JSON.toJSONString(downloadFile));
            return file;
        }
        return null;
    }

    /**
     * Same lookup as getCachedFile, reduced to true or false; true only if the recorded file still
     * exists.
     */
    public boolean isCached(String fileUrl) {
        String json = PrefsUtils.getConfigStringOrNull(HashUtils.md5(fileUrl));
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        DownloadFile downloadFile = JSON.parseObject(json, DownloadFile.class);
        if (downloadFile == null || TextUtils.isEmpty(downloadFile.getFilePath())) {
            return false;
        }
        File file = new File(downloadFile.getFilePath());
        if (!file.exists()) {
           return false;
        }
        return true;
    }

    /**
     * Starts an asynchronous GET tagged with the context, so OkGo can cancel it by that tag; the
     * file is saved in savePath under the name taken from the URL. The listener is called without
     * a null check, so it must not be null.
     */
    public void download(final Context context, final String url, String savePath, final UploadListener listener) {


        String fileName = FileUtils.extractFileName(url);
        OkGo.<File>get(url)
                .tag(context)
                .execute(new FileCallback(savePath, fileName) {

                    // Set in onSuccess and read in onFinish, which alone writes the cache record
                    // and reports success.
                    public String filePath;
                    public boolean failed;

                    @Override
                    public void onStart(Request<File, ? extends Request> request) {
                        super.onStart(request);
                        Logger.logError("开始下载文件");
                        listener.onStart();
                    }

                    @Override
                    public void onSuccess(Response<File> response) {
                        Logger.logError("下载文件成功:" + response.body().length());
                        // Only the path is kept here; the listener is told in onFinish, after the
                        // cache record is written.
                        filePath = response.body().getAbsolutePath();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        Logger.logError("下载文件完成");
                        // onError has told the listener already
                        if (failed) {
                            return;
                        }
                        // Reaching this point with no path means neither onSuccess nor onError set
                        // anything, so the caller still gets an error.
                        if (TextUtils.isEmpty(filePath)) {
                            listener.onError("文件不存在");
                            return;
                        }
                        // The key is the MD5 of the original URL, which is what both lookups hash,
                        // so a later lookup for this URL finds this file; downloading the same URL
                        // again overwrites the record.
                        PrefsUtils.putConfigString(HashUtils.md5(url), JSON.toJSONString(new DownloadFile(filePath, System.currentTimeMillis())));
                        listener.onSuccess(filePath);
                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                        super.downloadProgress(progress);
                        // fraction runs from 0 to 1, for example 0.25 after a quarter of the
                        // bytes.
                        float fraction = progress.fraction;
                        Logger.logDebug("文件下载的进度:" + fraction);
                        listener.onProgress(fraction);
                    }

                    @Override
                    public void onError(Response<File> response) {
                        super.onError(response);
                        Logger.logError("下载文件出错:" + response.getException());
                        failed = true;
                        listener.onError(String.valueOf(response.getException()));
                    }


                });

    }

    /**
     * Cache record stored as JSON; the no-argument constructor and the setters let fastjson
     * rebuild it in the lookups.
     */
    public static class DownloadFile implements Serializable {
        public String filePath;
        /**
         * Epoch milliseconds at which the download finished; neither lookup reads it.
         */
        public long saveTime;

        public String getFilePath() {
            return filePath;
        }

        public long getSaveTime() {
            return saveTime;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public void setSaveTime(long saveTime) {
            this.saveTime = saveTime;
        }

        public DownloadFile(String filePath, long saveTime) {
            this.filePath = filePath;
            this.saveTime = saveTime;
        }

        public DownloadFile() {

        }
    }
}
