/*
 * Wraps android.util.Log with a shared tag and splits long messages so they print in full across
 * several numbered log lines; debug output depends on the data center's debug flag.
 */
package com.s.core.common;

import android.util.Log;

/**
 * 日志输出
 */
public final class SLog {

    /**
     * Chunk size in characters used by print; a longer message is emitted as several numbered
     * lines.
     */
    private static final int MAX_LOG_LENGTH = 1000;

    /**
     * 详细日志
     * @param msg
     */
    public static void v(final String msg) {
        print(Log.VERBOSE, msg);
    }

    /**
     * 调试日志（仅调试模式输出）
     * @param msg
     */
    public static void d(final String msg) {
        // Only d checks the debug flag; v, i, w and e always print.
        if (SDataCenter.getInstance().isDebug()) {
            print(Log.DEBUG, msg);
        }
    }

    /**
     * 信息
     * @param msg
     */
    public static void i(final String msg) {
        print(Log.INFO, msg);
    }

    /**
     * 警告
     * @param msg
     */
    public static void w(final String msg) {
        print(Log.WARN, msg);
    }

    /**
     * 错误
     * @param msg
     */
    public static void e(final String msg) {
        print(Log.ERROR, msg);
    }

    /**
     * Print log, split into numbered parts when longer than MAX_LOG_LENGTH
     * @param priority
     * @param msg
     */
    private static void print(final int priority, final String msg) {
        final String tag = LogTags.getTag();
        // String.valueOf turns a null message into the text "null" instead of throwing.
        final String text = String.valueOf(msg);
        if (text.length() <= MAX_LOG_LENGTH) {
            Log.println(priority, tag, text);
            return;
        }
        final int totalLength = text.length();
        // Ceiling division: a 2500-character message gives (2500+999)/1000 = 3 parts, printed as
        // [1/3] for 0-1000, [2/3] for 1000-2000 and [3/3] for 2000-2500.
        final int parts = (totalLength + MAX_LOG_LENGTH - 1) / MAX_LOG_LENGTH;
        for (int i = 0; i < parts; i++) {
            final int start = i * MAX_LOG_LENGTH;
            // Clamps the last chunk to the text length so substring stays in range.
            final int end = Math.min(start + MAX_LOG_LENGTH, totalLength);
            Log.println(priority, tag, "[" + (i + 1) + "/" + parts + "] " + text.substring(start, end));
        }
    }
}
