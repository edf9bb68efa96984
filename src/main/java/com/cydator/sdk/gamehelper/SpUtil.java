package com.cydator.sdk.gamehelper;

import android.content.SharedPreferences;

import com.cydator.sdk.common.base.lifecycle.GmLifecycleUtils;

/** The speed settings the player chose, kept in the app's preferences. */
public final class SpUtil {
    private static final String KEY_ENABLE = "speed_enable";
    private static final String KEY_SPEED = "speed_level";

    private SpUtil() {
    }

    private static SharedPreferences prefs() {
        return GmLifecycleUtils.application.getSharedPreferences("gamehelper_speed", 0);
    }

    public static boolean getIsEnableSpeed() {
        return prefs().getBoolean(KEY_ENABLE, false);
    }

    public static void setIsEnableSpeed(boolean enable) {
        prefs().edit().putBoolean(KEY_ENABLE, enable).apply();
    }

    /** The speed level, 0 (x0.5) to 10; 1 (x1) until one is chosen. */
    public static int getIntSpeed() {
        return prefs().getInt(KEY_SPEED, 1);
    }

    public static void setIntSpeed(int level) {
        prefs().edit().putInt(KEY_SPEED, level).apply();
    }
}
