/*
 * Writes SDK messages under one fixed tag. Debug lines pass only while the static flag set by
 * setDebug is true, and warnings and errors are always logged.
 */
package com.velsator.gamesdk.util;

import android.util.Log;

/**
 * SDK内部日志工具类（调试日志可开关，警告与错误日志始终输出）
 */
public final class YMSdkLogger {

    private static final String TAG = "YMGameSdk";
    /** 调试日志，默认关闭；可调用 {@link #setDebug(boolean)} 开启 */
    private static boolean sDebug = false;

    private YMSdkLogger() {

    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static boolean isDebugEnabled() {
        return sDebug;
    }

    public static void d(String message) {
        // The flag is checked only here, so callers still build their message strings when debug
        // is off.
        if (sDebug) {
            Log.d(TAG, message);
        }
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
