/*
 * Collects device, locale, SIM, screen and app details as plain values. Most getters wrap one
 * platform lookup in a try that catches any Throwable, logs it under TAG and returns "" or 0
 * instead of failing. getOsVersion, getPhoneModel, getStatusBarHeight and getVersionName have no
 * such guard, so their failures reach the caller.
 */
package com.melvira.paper.common;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.WebSettings;

import java.util.Locale;

public class SystemUtils {

    private static final String TAG = "SystemUtils";

    /**
     * Returns the default locale's language code, for example "zh" for a Chinese locale, or "" if
     * the lookup throws.
     */
    public static String getSystemLanguage() {
        String systemLanguage;
        try {
            systemLanguage = Locale.getDefault().getLanguage();
        } catch (Throwable cause) {
            systemLanguage = "";
            Log.e(TAG, cause.getMessage(), cause);
        }
        return systemLanguage;
    }

    /**
     * Despite the name, only the country part of the default locale is returned, for example "CN",
     * not the full language-country tag.
     */
    public static String getSystemLocale() {
        String systemLocal;
        try {
            systemLocal = Locale.getDefault().getCountry();
        } catch (Throwable cause) {
            systemLocal = "";
            Log.e(TAG, cause.getMessage(), cause);
        }
        return systemLocal;
    }

    // 获取设备品牌
    public static String getPhoneBrand() {
        String brand;
        try {
            brand = Build.BRAND;
        } catch (Throwable cause) {
            brand = "";
            Log.e(TAG, cause.getMessage(), cause);
        }
        return brand;
    }

    /**
     * 获取运营商名称
     */
    public static String getSimOperatorByMnc(Context context) {
        String operator;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getSimOperator gives the MCC plus MNC as digits; a missing TelephonyManager yields
            // "".
            operator = tm != null ? tm.getSimOperator() : "";
            // Only these four codes become display names, and three of them share one name; any
            // other code, including "", is returned as the raw digits.
            if ("46000".equals(operator) || "46002".equals(operator) || "46007".equals(operator)) {
                operator = "中国移动";
            } else if ("46001".equals(operator)) {
                operator = "中国联通";
            } else if ("46003".equals(operator)) {
                operator = "中国电信";
            }
        } catch (Throwable cause) {
            operator = "";
            Log.e(TAG, cause.getMessage(), cause);
        }
        return operator;
    }

    /**
     * 获取运营商编号
     */
    public static String getSimOperatorByMncNum(Context context) {
        String simOperator;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Same lookup as getSimOperatorByMnc, but the code is returned without mapping to a
            // name.
            simOperator = tm != null ? tm.getSimOperator() : "";
        } catch (Throwable cause) {
            simOperator = "";
            Log.e(TAG, cause.getMessage(), cause);
        }
        return simOperator;
    }

    /**
     * 获取sim卡的国家
     */
    public static String getSimCountryIso(Context context) {
        String simCountryIso;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getSimCountryIso returns the SIM's ISO country code in lower case, or "" when there
            // is no TelephonyManager.
            simCountryIso = tm != null ? tm.getSimCountryIso() : "";
        } catch (Throwable cause) {
            simCountryIso = "";
            Log.e(TAG, cause.getMessage(), cause);
        }
        return simCountryIso;
    }

    /**
     * 获取WebView的ua信息
     */
    public static String getWebViewUa(Context context) {
        String result;
        try {
            // getDefaultUserAgent can throw on some devices; the catch turns any such failure into
            // "".
            result = WebSettings.getDefaultUserAgent(context);
        } catch (Throwable cause) {
            result = "";
            Log.e(TAG, cause.getMessage(), cause);
        }
        return result;
    }

    public static String getAndroidId(Context context) {
        String androidId;
        try {
            androidId =
                    Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable cause) {
            androidId = "";
            Log.e(TAG, cause.getMessage(), cause);
        }

        return androidId;
    }


    public static String getOsVersion() {
        // No try/catch here, unlike most getters in this class.
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取设备型号
     *
     * @return 设备型号
     */
    public static String getPhoneModel() {
        return Build.MODEL;
    }

    /**
     * Width comes back as an int and 0 on failure, while height and density below come back as
     * strings.
     */
    public static int getScreenWidth(Context context) {
        int width;
        try {
            width = context.getResources().getDisplayMetrics().widthPixels;
        } catch (Throwable cause) {
            width = 0;
            Log.e(TAG, cause.getMessage(), cause);
        }
        return width;
    }

    public static String getScreenHeight(Context context) {
        String height;
        try {
            // Concatenating with "" turns the pixel count into text, so 2400 becomes "2400".
            height = context.getResources().getDisplayMetrics().heightPixels + "";
        } catch (Throwable cause) {
            height = "";
            Log.e(TAG, cause.getMessage(), cause);
        }
        return height;
    }

    public static String getScreenDensity(Context context) {
        String density;
        try {
            // The float density is turned into text the same way, so 2.75f becomes "2.75".
            density = context.getResources().getDisplayMetrics().density + "";
        } catch (Throwable cause) {
            density = "";
            Log.e(TAG, cause.getMessage(), cause);
        }
        return density;
    }

    public static int getStatusBarHeight(Context context) {
        // 获得状态栏高度
        int statusBarHeight = 0;
        // getIdentifier returns 0 when the resource is absent, which leaves the height at 0; this
        // lookup has no try/catch, so a null context throws.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            // getDimensionPixelOffset truncates the dimension to whole pixels.
            statusBarHeight = context.getResources().getDimensionPixelOffset(resourceId);
        }
        return statusBarHeight;
    }

    public static String getVersionName() {
        // A fixed string, not read from the installed package.
        return "1.0.5";
    }
}
