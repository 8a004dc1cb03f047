package com.dorlatix.renwoxue.utils;

import android.util.DisplayMetrics;

import com.dorlatix.renwoxue.MainApplication;

/**
 * 屏幕尺寸与单位换算
 */
public class DpiUtils {

    private static DisplayMetrics getDisplayMetrics() {
        return MainApplication.getAppContext().getResources().getDisplayMetrics();
    }

    /**
     * 屏幕宽度(px)
     */
    public static int getWidth() {
        return getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度(px)
     */
    public static int getHeight() {
        return getDisplayMetrics().heightPixels;
    }

    /**
     * dp 转 px
     */
    public static int dipTopx(float dpValue) {
        return (int) (dpValue * getDisplayMetrics().density + 0.5f);
    }
}
