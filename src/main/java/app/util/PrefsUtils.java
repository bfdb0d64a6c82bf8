/*
 * Reads and writes string and boolean entries in one preferences file named config, using commit
 * so each write finishes before the call returns. putConfigString treats null or empty as removal,
 * so storing "" and then calling getConfigStringOrNull gives null.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.melvira.paper.PaperApplication;

public class PrefsUtils {

    public static Context appContext = PaperApplication.getInstance();

    public static String getConfigString(String key, String defaultValue){
        SharedPreferences sp = appContext.getSharedPreferences("config", Context.MODE_PRIVATE);
        return sp.getString(key, defaultValue);
    }

    public static void putConfigString(String key, String value){
        SharedPreferences settings = appContext.getSharedPreferences("config", Context.MODE_MULTI_PROCESS);
        if(TextUtils.isEmpty(value)){
            settings.edit().remove(key).commit();
            return;
        }
        settings.edit().putString(key, value).commit();
    }

    public static String getConfigStringOrNull(String key){
        return getConfigString(key, null);
    }

    /**
     * defaultValue is unboxed, so it must not be null.
     */
    public static boolean getConfigBoolean(String key, Boolean defaultValue){
        SharedPreferences sp = appContext.getSharedPreferences("config", Context.MODE_MULTI_PROCESS);
        return sp.getBoolean(key, defaultValue);
    }

    /**
     * The key is removed only when present, so a missing key causes no write.
     */
    public static void removeConfig(String key){
        SharedPreferences sp = appContext.getSharedPreferences("config", Context.MODE_PRIVATE);
        if(sp.contains(key))
            sp.edit().remove(key).commit();
    }

    public static void putConfigBoolean(String key, Boolean value){
        SharedPreferences sp = appContext.getSharedPreferences("config", Context.MODE_MULTI_PROCESS);
        sp.edit().putBoolean(key, value).commit();
    }

    public static boolean getConfigBooleanOrFalse(String key){
        return getConfigBoolean(key, false);
    }
}
