/*
 * Returns a device identifier only after privacy consent. After consent, the first call stores
 * ANDROID_ID in private SharedPreferences, or a random UUID when that is empty or unreadable.
 * Every later call returns the stored value unchanged.
 */
package com.velsator.gamesdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.velsator.gamesdk.privacy.YMPrivacyManager;

import java.util.UUID;

/**
 * 设备 ID 读取工具
 *
 * <p>首次成功获取后写入 SharedPreferences 缓存，后续直接返回，避免重复取。
 * 仅在用户已同意隐私协议后才读取。
 */
public final class YMDeviceIdUtil {

    private YMDeviceIdUtil() {
    }

    private static final String PREFS_NAME = "gamesdk_device";
    private static final String KEY_DEVICE_ID = "device_id";

    /**
     * 获取设备 ID：
     * 1. 用户未同意隐私协议时返回空字符串；
     * 2. 优先返回 SharedPreferences 缓存；
     * 3. 其次 Settings.Secure.ANDROID_ID；
     * 4. 取不到时使用随机 UUID，并写入缓存。
     *
     * @param context 上下文
     * @return 设备 ID
     */
    public static String getDeviceId(Context context) {
        // 未同意隐私协议，不读取设备信息
        if (!YMPrivacyManager.hasAgreed(context)) {
            YMSdkLogger.d("用户未同意隐私协议，暂不获取设备ID");
            return "";
        }
        // The application context is used, so every caller reaches the same preferences file.
        SharedPreferences sp = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String cached = sp.getString(KEY_DEVICE_ID, null);
        if (!TextUtils.isEmpty(cached)) {
            return cached;
        }
        String deviceId = null;
        try {
            deviceId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            YMSdkLogger.w("获取设备ID失败：" + e.getMessage());
        }
        // Covers both a null left by the exception path and an empty ANDROID_ID.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
        }
        // The UUID fallback is cached as well, so the ID stays the same across calls instead of
        // being regenerated each time.
        sp.edit().putString(KEY_DEVICE_ID, deviceId).apply();
        return deviceId;
    }
}
