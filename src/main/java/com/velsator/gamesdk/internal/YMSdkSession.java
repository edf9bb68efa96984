/*
 * Keeps SDK identity and login state in one private SharedPreferences file, reached through a
 * lazily created process-wide singleton. The initializer writes configuration keys and login code
 * writes token and user data. Each getter supplies its own default when the key is absent.
 */
package com.velsator.gamesdk.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * SDK 会话信息，保存在 SharedPreferences 中。
 */
public final class YMSdkSession {

    private static final String KEY_APP_ID = "app_id";
    private static final String KEY_BASE_URL = "base_url";
    private static final String KEY_CHANNEL_ID = "channel_id";
    private static final String KEY_PLATFORM = "platform";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USERNAME = "username";
    private static final String PREFS_NAME = "gamesdk_session";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile YMSdkSession sInstance;
    private final SharedPreferences mPrefs;

    private YMSdkSession(Context context) {
        // Uses the application context so the singleton does not hold on to an Activity.
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Only the context from the first call is used; contexts passed on later calls are ignored.
     */
    public static YMSdkSession getInstance(Context context) {
        if (sInstance == null) {
            synchronized (YMSdkSession.class) {
                if (sInstance == null) {
                    sInstance = new YMSdkSession(context);
                }
            }
        }
        return sInstance;
    }

    private String getString(String key, String defaultValue) {
        String value = mPrefs.getString(key, defaultValue);
        return value != null ? value : defaultValue;
    }

    private void putString(String key, String value) {
        // Null is stored as "", so after setChannelId(null) getChannelId returns "" instead of
        // "0". apply updates memory at once and writes to disk in the background.
        mPrefs.edit().putString(key, value == null ? "" : value).apply();
    }

    public String getAppId() {
        return getString(KEY_APP_ID, "");
    }

    public String getBaseUrl() {
        return getString(KEY_BASE_URL, "");
    }

    public String getChannelId() {
        return getString(KEY_CHANNEL_ID, "0");
    }

    public String getPlatform() {
        return getString(KEY_PLATFORM, "android");
    }

    public String getDeviceId() {
        return getString(KEY_DEVICE_ID, "");
    }

    public String getToken() {
        return getString(KEY_TOKEN, "");
    }

    public String getUserId() {
        return getString(KEY_USER_ID, "");
    }

    public String getUsername() {
        return getString(KEY_USERNAME, "");
    }

    public void setAppId(String appId) {
        putString(KEY_APP_ID, appId);
    }

    public void setBaseUrl(String baseUrl) {
        putString(KEY_BASE_URL, baseUrl);
    }

    public void setChannelId(String channelId) {
        putString(KEY_CHANNEL_ID, channelId);
    }

    public void setPlatform(String platform) {
        putString(KEY_PLATFORM, platform);
    }

    public void setDeviceId(String deviceId) {
        putString(KEY_DEVICE_ID, deviceId);
    }

    public void setToken(String token) {
        putString(KEY_TOKEN, token);
    }

    public void setUserId(String userId) {
        putString(KEY_USER_ID, userId);
    }

    public void setUsername(String username) {
        putString(KEY_USERNAME, username);
    }

    /**
     * Requires both a non-empty user id and a non-empty token, so a token without a user id counts
     * as logged out.
     */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(getUserId()) && !TextUtils.isEmpty(getToken());
    }

    /**
     * Removes only the three login keys in one edit. App id, base URL, channel, platform and
     * device id survive a logout.
     */
    public void clearLoginInfo() {
        mPrefs.edit()
                .remove(KEY_TOKEN)
                .remove(KEY_USER_ID)
                .remove(KEY_USERNAME)
                .apply();
    }
}
