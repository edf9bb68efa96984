package com.velsator.gamesdk.util;

import android.os.Build;
import android.util.Log;

/**
 * 兼容工具：运行时版本判断与安全执行。
 */
public final class YMSdkCompat {

    private YMSdkCompat() {
    }

    /**
     * 当前系统是否至少为指定 API level。
     *
     * @param apiLevel 目标 API level，例如 {@link Build.VERSION_CODES#LOLLIPOP}
     * @return true 表示当前系统版本 >= 目标
     */
    public static boolean isAtLeast(int apiLevel) {
        // Pass Build.VERSION_CODES constants here. An equal level counts as at least.
        return Build.VERSION.SDK_INT >= apiLevel;
    }

    /**
     * 安全执行可能抛出异常的代码块，失败只记录日志不影响主流程。
     *
     * @param tag 日志 TAG
     * @param r 待执行的代码块
     */
    public static void runSafely(String tag, Runnable r) {
        // Throwable includes Errors, so nothing thrown by r reaches the caller. A null r also ends
        // in the caught exception.
        try {
            r.run();
        } catch (Throwable t) {
            Log.w(tag, "安全执行时捕获异常：" + t.getMessage());
        }
    }

}
