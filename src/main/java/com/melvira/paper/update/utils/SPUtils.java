/*
 * Stores and reads values in named SharedPreferences files of the application instance, choosing
 * the typed put or get from the runtime class of the value or of the default.
 */
package com.melvira.paper.update.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.melvira.paper.PaperApplication;

/**
 * Values in named preference files: String, Integer, Long, Float or Boolean.
 */
public class SPUtils {

    private static SharedPreferences preferences(String fileName) {
        return PaperApplication.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static void put(String fileName, String key, Object value) {
        SharedPreferences.Editor editor = preferences(fileName).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Every other type, Double included, is stored as its String.valueOf text, so a null
            // value becomes the string "null".
            editor.putString(key, String.valueOf(value));
        }
        // apply writes in the background, while a following get sees the new value at once.
        editor.apply();
    }

    /**
     * The stored value of the default's type, or the default when the key is absent.
     */
    public static Object get(String fileName, String key, Object defaultValue) {
        SharedPreferences sp = preferences(fileName);
        // The default's class must match how the key was stored: e.g. an Integer default on a key
        // written as a Long makes getInt throw ClassCastException.
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        }
        // A null default gives null for an absent key; any other default, e.g. a Double, is turned
        // into its text, and the stored value comes back as a String.
        return sp.getString(key, defaultValue == null ? null : String.valueOf(defaultValue));
    }
}
