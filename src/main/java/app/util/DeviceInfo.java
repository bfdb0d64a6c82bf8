/*
 * Gathers device, app and connectivity values and checks or requests the storage permissions,
 * mostly by delegating to SystemUtils, PackageManager and ConnectivityManager. Several methods are
 * plain aliases of others: getImei of getDeviceId, getAppVersion of getVersionName, and
 * hasPermissions and requestPermissions of the storage pair, so either name gives the same result.
 * The package lookups return an empty string instead of throwing when the package is not found.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melvira.paper.common.SystemUtils;

/**
 * Device, app and permission lookups for the request headers and the screens. Storage permission
 * is requested with request code 1, which the screens' onRequestPermissionsResult checks.
 */
public class DeviceInfo {

    public static final int REQUEST_CODE_STORAGE = 1;

    /**
     * hasStoragePermission and requestStoragePermission both read this array, so a permission
     * added here is both checked and requested.
     */
    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * The IMEI is not readable by apps on current Android versions, so the stable device id is
     * sent in its place.
     */
    public static String getImei(Context context) {
        return getDeviceId(context);
    }

    public static String getDeviceId(Context context) {
        return SystemUtils.getAndroidId(context);
    }

    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string rather than null when the package lookup fails.
            return "";
        }
    }

    public static String getOsVersion() {
        return SystemUtils.getOsVersion();
    }

    public static String getDeviceModel() {
        return SystemUtils.getPhoneModel();
    }

    /**
     * 渠道：清单里的 UMENG_CHANNEL
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Missing meta-data and a missing UMENG_CHANNEL key both give an empty string.
            return info.metaData == null ? "" : info.metaData.getString("UMENG_CHANNEL", "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager and no active network both count as unavailable.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean hasStoragePermission(Activity activity) {
        for (String permission : STORAGE_PERMISSIONS) {
            // Stops at the first permission not granted, so the result is true only when every
            // entry of STORAGE_PERMISSIONS is granted.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestStoragePermission(Activity activity) {
        // The answer arrives later, in the activity's onRequestPermissionsResult with
        // REQUEST_CODE_STORAGE.
        ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, REQUEST_CODE_STORAGE);
    }

    public static boolean hasPermissions(Activity activity) {
        return hasStoragePermission(activity);
    }

    public static void requestPermissions(Activity activity) {
        requestStoragePermission(activity);
    }
}
