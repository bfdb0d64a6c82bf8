/* Stand-in for OkGo's FileCallback (see com.lzy.okgo.OkGo): writes the body to destDir/destFileName. */
package com.lzy.okgo.callback;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class FileCallback extends AbsCallback<File> {
    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        // Names the file by the URL's last segment only; OkGo first tries Content-Disposition.
        String name = destFileName != null ? destFileName : response.request().url().pathSegments()
                .get(response.request().url().pathSize() - 1);
        // Defaults to the app's external files folder, unlike OkGo's shared-storage download
        // folder.
        File dir = destFileDir != null ? new File(destFileDir) : OkGo.getInstance().getContext().getExternalFilesDir(null);
        dir.mkdirs();
        File file = new File(dir, name);
        long total = response.body().contentLength();
        long done = 0;
        int percent = -1;
        byte[] buffer = new byte[8192];
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                done += n;
                int now = total > 0 ? (int) (done * 100 / total) : percent;
                if (now != percent) {
                    percent = now;
                    Progress progress = new Progress(done, total);
                    OkGo.getInstance().getDelivery().post(() -> downloadProgress(progress));
                }
            }
        }
        return file;
    }
}
