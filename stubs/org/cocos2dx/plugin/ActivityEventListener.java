package org.cocos2dx.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Stand-in for the cocos2d-x plugin framework's activity event listener (the engine's plugin-x
 * part, not rebuilt here): the host activity's events, each a no-op that a plugin overrides.
 */
public class ActivityEventListener {
    public void onActivityCreate(Context activity, Bundle bundle) {
    }

    public void onActivityStart() {
    }

    public void onActivityRestart() {
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityStop() {
    }

    public void onActivityDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void onBackPressed() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
