/*
 * Receives Application-level callbacks forwarded by YMGameSdkLifecycle. attachBaseContext and
 * onCreate can arrive late, at registration, and more than once.
 */
package com.velsator.gamesdk.lifecycle;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Application 生命周期代理（不包含 Activity 生命周期）。
 */
public interface YMIApplicationDelegate {
    void onCreate(Application application);

    void attachBaseContext(Context baseContext);

    void onTerminate();

    void onLowMemory();

    void onTrimMemory(int level);

    void onConfigurationChanged(Configuration newConfig);
}
