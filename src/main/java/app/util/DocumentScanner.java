/*
 * Finds .doc and .docx files under external storage on the shared background pool and reports them
 * through Callback, caching the result in the session store. loadDocuments answers from the cache
 * when it has entries and otherwise scans; refreshDocuments schedules a ScanTask whenever storage
 * is mounted. A ScanTask rebuilds the list only when forced or when the cache is still empty. A
 * static flag set through setScanning lets one ScanTask scan at a time, and its callback runs on
 * the pool thread.
 */
package app.util;

import android.os.Environment;

import app.session.SessionStore;

import com.annimon.stream.Stream;
import com.melvira.paper.model.FileModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class DocumentScanner {

    /**
     * Volatile so isScanning sees the latest value from any thread; writes go through the
     * synchronized setScanning so the check and the set happen together.
     */
    public static volatile boolean scanning;

    public interface Callback {
        void onDocumentsLoaded(List<FileModel> fileModels, boolean success);
    }

    public static boolean isScanning() {
        return scanning;
    }

    /**
     * Setting the flag fails, returning false, while another task holds it; clearing always
     * succeeds.
     */
    public static synchronized boolean setScanning(boolean scan) {
        if (scan && scanning) {
            return false;
        }
        scanning = scan;
        return true;
    }

    /**
     * A non-empty cache answers at once on the caller's thread; otherwise the answer arrives later
     * from a pool thread.
     */
    public static void loadDocuments(Callback callback) {
        List<FileModel> fileModelList = SessionStore.instance.getFileList();
        if (fileModelList != null && fileModelList.size() > 0) {
            callback.onDocumentsLoaded(fileModelList, true);
        } else {
            // 先去内存查询，如果没有，再读取每个文件的详细信息
            File sdcard = Environment.getExternalStorageDirectory();
            scanDirectory(sdcard, false, callback);
        }
    }

    public static void refreshDocuments(boolean refresh, Callback callback) {
        File sdcard = Environment.getExternalStorageDirectory();
        scanDirectory(sdcard, refresh, callback);
    }

    /**
     * When external storage is not mounted, a toast is shown and the callback is never called, so
     * a caller waiting on it gets no answer.
     */
    public static void scanDirectory(File dir, boolean forceScan, final Callback callback) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtil.showToast("没有查看文件权限");
            return;
        }
        ExecutorService pool = ThreadPoolHolder.getThreadPool();
        pool.execute(new ScanTask(dir, forceScan, callback));
    }

    public static class ScanTask implements Runnable {

        public File rootDir;
        public List<File> files;
        public Callback callback;
        public boolean forceRescan;

        public ScanTask(File rootDir, boolean forceScan, Callback callback) {
            this.rootDir = rootDir;
            this.forceRescan = forceScan;
            this.callback = callback;
        }

        @Override
        public void run() {
            try {
                // 等待正在进行的扫描结束
                // Then the flag is held by this task until it ends.
                while (!DocumentScanner.setScanning(true)) {
                    Thread.sleep(50);
                }

                // 查询内存
                // The store gives a copy of its list, empty when it holds none.
                List<FileModel> fileModelList = SessionStore.instance.getFileList();
                // The cache is checked again here because an earlier task may have filled it while
                // this one waited for the flag.
                if (forceRescan || fileModelList.size() == 0) {
                    files = new ArrayList<>();
                    scanFolder(files, rootDir);
                    fileModelList = Stream.of(files).map(file ->
                            new FileModel(file, FileUtils.getFileSizeText(file), FileUtils.formatModifiedTime(file))
                    ).toList();
                    SessionStore.instance.setFileList(fileModelList);
                }
                // Reports the store's list rather than the local one, so the caller receives what
                // the store holds after the update.
                callback.onDocumentsLoaded(SessionStore.instance.getFileList(), true);
            } catch (Exception e) {
                Logger.logException("查询word文件异常", e);
                // Failures, including an interrupted sleep, reach the callback as a null list with
                // success false.
                callback.onDocumentsLoaded(null, false);
            } finally {
                setScanning(false);
            }
        }

        /**
         * Walks dir depth first and adds files whose absolute path ends in .doc or .docx. The
         * match is case-sensitive, so REPORT.DOCX is skipped, and an unreadable or empty directory
         * adds nothing.
         */
        public final void scanFolder(List<File> files, File dir) {
            File[] fs = dir.listFiles();
            if (fs != null && fs.length != 0) {
                for (File file : fs) {
                    if (file.isDirectory()) {
                        // 是目录的时候递归
                        scanFolder(files, file);
                    } else {
                        String fileName = file.getAbsolutePath();
                        if (fileName.endsWith(".doc") || fileName.endsWith(".docx")) {
                            files.add(file);
                        }
                    }
                }
            }
        }
    }
}
