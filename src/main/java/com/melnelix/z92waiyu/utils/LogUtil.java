/*
 * Offers warning, error, debug and info calls, each with and without a tag, plus two more error
 * overloads that take an int or a boolean. Every method body is empty, so no call writes any log
 * output.
 */
package com.melnelix.z92waiyu.utils;

/**
 * 输出日志工具类
 */
public class LogUtil {
    private static final String TAG = "[AppLog]";
    private static final boolean isRelease = true;//Release 模式



    public static void w(String strInfo) {
    }

    public static void w(String tag, String strInfo) {
    }

    public static void e(String strInfo) {
    }

    public static void e(String TAG, String strInfo) {
    }

    public static void d(String strInfo) {
    }

    public static void d(String TAG, String strInfo) {
    }

    public static void i(String strInfo) {
    }

    public static void i(String TAG, String strInfo) {
    }

    public static void e(String strInfo, int i) {
    }

    public static void e(String strInfo, boolean enabled) {
    }

}
