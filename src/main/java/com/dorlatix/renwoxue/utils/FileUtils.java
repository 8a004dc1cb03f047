package com.dorlatix.renwoxue.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorlatix.renwoxue.MainApplication;

/**
 * 本地配置存取（统一保存在一个 SharedPreferences 文件中）
 */
public class FileUtils {
    private static final String PREF_NAME = "renwoxue_pref";

    private static SharedPreferences getSharedPreferences() {
        return MainApplication.getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 读取字符串，不存在时返回 ""
     */
    public static String getPref(String key) {
        return getSharedPreferences().getString(key, "");
    }

    public static void savePref(String key, String value) {
        getSharedPreferences().edit().putString(key, value).apply();
    }

    /**
     * 读取整数，不存在时返回 0
     */
    public static int getIntPref(String key) {
        return getSharedPreferences().getInt(key, 0);
    }

    public static void saveIntPref(String key, int value) {
        getSharedPreferences().edit().putInt(key, value).apply();
    }

    /**
     * 读取布尔值，不存在时返回 true（首次访问时显示引导页）
     */
    public static boolean getBooleanPref(String key) {
        return getSharedPreferences().getBoolean(key, true);
    }

    public static void saveBooleanPref(String key, boolean value) {
        getSharedPreferences().edit().putBoolean(key, value).apply();
    }

    public static void removePref(String key) {
        getSharedPreferences().edit().remove(key).apply();
    }
}
