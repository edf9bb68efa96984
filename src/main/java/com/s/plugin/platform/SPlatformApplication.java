/*
 * Application subclass whose startup only runs the game SDK's own application setup.
 */
package com.s.plugin.platform;

import com.velsator.gamesdk.YMGameSdkApplication;

public class SPlatformApplication extends YMGameSdkApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
