/*
 * Declares an interface of five method names, each overloaded to take a string tag and message,
 * with or without a Throwable, and each returning an int.
 */
package com.dorlatix.renwoxue.frame.photoview.log;

/**
 * 日志输出接口
 */
public interface Logger {

    int v(String tag, String msg);

    int v(String tag, String msg, Throwable tr);

    int d(String tag, String msg);

    int d(String tag, String msg, Throwable tr);

    int i(String tag, String msg);

    int i(String tag, String msg, Throwable tr);

    int w(String tag, String msg);

    int w(String tag, String msg, Throwable tr);

    int e(String tag, String msg);

    int e(String tag, String msg, Throwable tr);
}
