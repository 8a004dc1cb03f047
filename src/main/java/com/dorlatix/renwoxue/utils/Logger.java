package com.dorlatix.renwoxue.utils;

import android.util.Log;

/**
 * 日志工具，level 取 android.util.Log 的级别，低于该级别的日志不输出
 */
public class Logger {
    private String mTag;
    private int mLevel;

    public Logger(String tag, int level) {
        mTag = tag;
        mLevel = level;
    }

    public void d(String msg) {
        if (mLevel <= Log.DEBUG) {
            Log.d(mTag, String.valueOf(msg));
        }
    }

    public void e(String msg) {
        if (mLevel <= Log.ERROR) {
            Log.e(mTag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
