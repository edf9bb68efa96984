/*
 * Declares what a channel platform does for the SDK: take its config, start and stop with the
 * game's activity, log in and out, pay, exit and track the role. The activity lifecycle hooks
 * default to doing nothing, so a platform overrides only the ones it needs.
 */
package com.s.core.plugin.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.Map;

/**
 * The channel platform the SDK runs on, loaded by PluginManager from the settings. Its results
 * are reported per event, with the event's success action code (SYSDKListener's codes; the
 * failure code is one more).
 */
public interface PlatformPlugin {

    /**
     * Success codes are odd. For example, a failed login reports 4, one more than LOGIN.
     */
    int INIT = 1;
    int LOGIN = 3;
    int SWITCH_ACCOUNT = 5;
    int PAY = 7;
    int EXIT = 9;

    /** The "config" object of the settings' "platform" entry. */
    void setConfig(JSONObject config);

    /** The last part of every API URL. */
    String getPlatformId();

    /** Starts the platform SDK with the game's activity. */
    void start(Activity activity);

    void stop();

    void login();

    void logout();

    /** Pays an order described as SYSDKPlatform.doPay's params. */
    void doPay(Map<String, String> params);

    void exit();

    /**
     * The map uses the keys PlatformBase.updateRole reads, such as roleId, zoneId and roleLevel.
     */
    void updateRole(Map<String, String> data);

    void onLevelChanged(int newLevel);

    void onRoleNameChanged(String newName);

    void showSuperStore(int storeId);

    // The activity's lifecycle, relayed by SPluginWrapper.

    default void onStart() {
    }

    default void onRestart() {
    }

    default void onResume() {
    }

    default void onPause() {
    }

    default void onStop() {
    }

    default void onNewIntent(Intent intent) {
    }

    default void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    default void onConfigurationChanged(Configuration newConfig) {
    }

    default void onWindowFocusChanged(boolean hasFocus) {
    }

    default void onBackPressed() {
    }

    default void onSaveInstanceState(Bundle outState) {
    }
}
