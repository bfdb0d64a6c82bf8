package com.melvira.paper.update.utils;

import com.melvira.paper.PaperApplication;

import java.io.File;

public class StoragePathUtils {
    /**
     * The app's folder on external storage (its internal files folder when none is mounted).
     */
    public static String getExternalFilesDir() {
        File dir = PaperApplication.getInstance().getExternalFilesDir(null);
        return (dir != null ? dir : PaperApplication.getInstance().getFilesDir()).getPath();
    }
}
