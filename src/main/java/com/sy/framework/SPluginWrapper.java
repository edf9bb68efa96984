/*
 * Static relays for the game activity's callbacks. Each relay looks up the PlatformPlugin from the
 * PluginManager singleton on every call and forwards its arguments unchanged. When no plugin is
 * found it does nothing. No state is kept, so the relays work in any order and before any plugin
 * exists. onDestroy is the exception: it goes to PluginManager's stop, and the platform gets no
 * destroy call of its own from here.
 */
package com.sy.framework;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.s.core.plugin.PluginManager;
import com.s.core.plugin.platform.PlatformPlugin;

/** Relays the game activity's lifecycle to the platform plugin; onDestroy stops the plugins. */
public final class SPluginWrapper {

    /**
     * Looked up fresh each time rather than cached, so a plugin registered after the first call is
     * still reached. The cast narrows whatever getPlugin returns, and callers treat null as no
     * platform.
     */
    private static PlatformPlugin platform() {
        return (PlatformPlugin) PluginManager.getInstance().getPlugin(PlatformPlugin.class);
    }

    public static void onStart() {
        PlatformPlugin platform = platform();
        if (platform != null) {
            platform.onStart();
        }
    }

    public static void onRestart() {
        PlatformPlugin platform = platform();
        if (platform != null) {
            platform.onRestart();
        }
    }

    public static void onResume() {
        PlatformPlugin platform = platform();
        if (platform != null) {
            platform.onResume();
        }
    }

    public static void onPause() {
        PlatformPlugin platform = platform();
        if (platform != null) {
            platform.onPause();
        }
    }

    public static void onStop() {
        PlatformPlugin platform = platform();
        if (platform != null) {
            platform.onStop();
        }
    }

    /**
     * The only relay that does not go through platform(), so it still reaches PluginManager when
     * no platform plugin is loaded.
     */
    public static void onDestroy() {
        PluginManager.getInstance().stop();
    }

    public static void onNewIntent(Intent intent) {
        PlatformPlugin platform = platform();
        if (platform != null) {
            platform.onNewIntent(intent);
        }
    }

    /**
     * The request and result codes pass through untouched, so the platform can match results
     * against request codes it started itself.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        PlatformPlugin platform = platform();
        if (platform != null) {
            platform.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        PlatformPlugin platform = platform();
        if (platform != null) {
            platform.onConfigurationChanged(newConfig);
        }
    }

    public static void onWindowFocusChanged(boolean hasFocus) {
        PlatformPlugin platform = platform();
        if (platform != null) {
            platform.onWindowFocusChanged(hasFocus);
        }
    }

    public static void onBackPressed() {
        PlatformPlugin platform = platform();
        if (platform != null) {
            platform.onBackPressed();
        }
    }

    /**
     * The platform gets the same Bundle the activity is saving, so anything it puts there is saved
     * with the activity's state.
     */
    public static void onSaveInstanceState(Bundle outState) {
        PlatformPlugin platform = platform();
        if (platform != null) {
            platform.onSaveInstanceState(outState);
        }
    }
}
