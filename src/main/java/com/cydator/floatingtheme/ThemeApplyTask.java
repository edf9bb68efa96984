/*
 * Applies a finished theme load on the looper it is posted to; ThemeLoadTask posts it to the main
 * looper. It sets the icon image when a usable bitmap arrived, passes the data to the manager's
 * updateBadge even when the data is null, and then clears the manager's loading flag.
 */
package com.cydator.floatingtheme;

import android.graphics.Bitmap;

import com.velsator.gamesdk.floating.YMFloatingWindowManager;
import com.velsator.gamesdk.util.YMSdkLogger;

/**
 * 悬浮球主题应用任务。
 *
 * 在主线程把请求完成的主题图和气泡信息应用到悬浮球界面。
 */
public final class ThemeApplyTask implements Runnable {
    public final ThemeApi.ThemeCallback callback;
    public final ThemeApi.ThemeData data;

    public ThemeApplyTask(ThemeApi.ThemeCallback callback, ThemeApi.ThemeData data) {
        this.callback = callback;
        this.data = data;
    }

    @Override
    public void run() {
        // callback must be a FloatingThemeCallback; otherwise the cast throws ClassCastException.
        YMFloatingWindowManager.FloatingThemeCallback themeCallback =
                (YMFloatingWindowManager.FloatingThemeCallback) callback;
        if (data != null && themeCallback.manager.mFloatingIconView != null) {
            Bitmap bitmap = data.bitmap;
            // 图片下载失败或已回收时沿用当前悬浮球图片
            if (bitmap != null && !bitmap.isRecycled()) {
                themeCallback.manager.mFloatingIconView.setImageBitmap(data.bitmap);
                YMSdkLogger.d("悬浮球图片已更新");
            }
        }
        themeCallback.manager.updateBadge(data);
        themeCallback.manager.mThemeLoading = false;
    }
}
