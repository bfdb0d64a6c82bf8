/*
 * Formats file size and modification time for display, pulls a file name out of text and returns a
 * folder named after the app on external storage. DocumentScanner calls getFileSizeText and
 * formatModifiedTime for each document it finds.
 */
package app.util;

import android.content.Context;
import android.os.Environment;

import com.melvira.paper.PaperApplication;
import com.melvira.paper.R;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileUtils {

    public static Context appContext = PaperApplication.getInstance();

    /**
     * Formats lastModified as yyyy-MM-dd HH:mm:ss in the default time zone; a missing file reports
     * 0, so it shows the epoch in that zone.
     */
    public static String formatModifiedTime(File file) {
        Calendar cal = Calendar.getInstance();
        long time = file.lastModified();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        cal.setTimeInMillis(time);
        return formatter.format(cal.getTime());
    }


    /**
     * A missing file counts as 0 bytes and shows as 0B.
     */
    public static String getFileSizeText(File file) {
        long size = 0;
        if (file.exists()) {
            size = file.length();
        }

        return formatSize(size);
    }

    /**
     * Picks the largest unit that keeps the value at 1 or more and rounds it to a whole number,
     * half-even: 1536 bytes is 1.5 and shows 2KB, and 2560 bytes is 2.5 and also shows 2KB.
     */
    public static String formatSize(long size) {
        String ret = "";
        DecimalFormat df = new DecimalFormat("#");

        if (size == 0) {
            ret = "0B";
        } else if (size < 1024) {
            ret = df.format(size) + "B";
        } else if (size < 1024 * 1024) {
            ret = df.format(size / 1024d) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            ret = df.format(size / (1024d * 1024)) + "MB";
        } else {
            ret = df.format(size / (1024d * 1024 * 1024)) + "GB";
        }

        return ret;
    }

    /**
     * @param input 获取文件名
     * @return String
     */
    public static String extractFileName(String input) {
        // Finds the first run of word characters followed by a dot and a listed extension:
        // /sdcard/my-report.docx gives report.docx, because the hyphen is not a word character; no
        // match gives null.
        String regex = "[\\w]+[.](" + "avi|mpeg|3gp|mp3|mp4|wav|jpeg|gif|jpg|png|apk|exe|pdf|rar|zip|docx|doc" + ")";
        Pattern p = Pattern.compile(regex);
        Matcher matcher = p.matcher(input);
        String ret;
        if (matcher.find()) {
            ret = matcher.group();
        } else {
            ret = null;
        }
        return ret;
    }

    /**
     * mkdir makes only this one level, and the File is returned whether or not it was created.
     */
    public static File getAppDirectory() {
        File appDir = new File(Environment.getExternalStorageDirectory(), appContext.getString(R.string.app_name));
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        return appDir;
    }
}
