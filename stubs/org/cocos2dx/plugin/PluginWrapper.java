package org.cocos2dx.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the cocos2d-x plugin framework's PluginWrapper (the engine's plugin-x part, not
 * rebuilt here): it is inited with the host activity, creates plugins from their class names with
 * it, runs plugin code on the main thread, and its hub hands the activity's events to every
 * listener a plugin adds.
 */
public class PluginWrapper {
    private static Context sContext;
    private static Hub sHub = new Hub();

    /** The activity's events, as the host activity feeds them, to the plugins' listeners. */
    public static final class Hub extends ActivityEventListener {
        private final List<ActivityEventListener> listeners = new CopyOnWriteArrayList<>();

        public void addListener(ActivityEventListener listener) {
            listeners.add(listener);
        }

        @Override public void onActivityCreate(Context a, Bundle b) { for (ActivityEventListener l : listeners) l.onActivityCreate(a, b); }
        @Override public void onActivityStart() { for (ActivityEventListener l : listeners) l.onActivityStart(); }
        @Override public void onActivityRestart() { for (ActivityEventListener l : listeners) l.onActivityRestart(); }
        @Override public void onActivityResume() { for (ActivityEventListener l : listeners) l.onActivityResume(); }
        @Override public void onActivityPause() { for (ActivityEventListener l : listeners) l.onActivityPause(); }
        @Override public void onActivityStop() { for (ActivityEventListener l : listeners) l.onActivityStop(); }
        @Override public void onActivityDestroy() { for (ActivityEventListener l : listeners) l.onActivityDestroy(); }
        @Override public void onActivityResult(int req, int res, Intent d) { for (ActivityEventListener l : listeners) l.onActivityResult(req, res, d); }
        @Override public void onNewIntent(Intent i) { for (ActivityEventListener l : listeners) l.onNewIntent(i); }
        @Override public void onConfigurationChanged(Configuration c) { for (ActivityEventListener l : listeners) l.onConfigurationChanged(c); }
        @Override public void onRequestPermissionsResult(int req, String[] p, int[] g) { for (ActivityEventListener l : listeners) l.onRequestPermissionsResult(req, p, g); }
        @Override public void onWindowFocusChanged(boolean f) { for (ActivityEventListener l : listeners) l.onWindowFocusChanged(f); }
        @Override public void onBackPressed() { for (ActivityEventListener l : listeners) l.onBackPressed(); }
        @Override public void onSaveInstanceState(Bundle b) { for (ActivityEventListener l : listeners) l.onSaveInstanceState(b); }
    }

    /** Starts the framework on the host activity, with no plugin listening yet. */
    public static void init(Context context) {
        sContext = context;
        sHub = new Hub();
    }

    /** A plugin created from its class name with the host activity. */
    public static Object initPlugin(String className) {
        try {
            return Class.forName(className).getConstructor(Context.class).newInstance(sContext);
        } catch (ReflectiveOperationException e) {
            // A class that cannot be found or has no Context constructor throws here, whereas
            // plugin-x's PluginWrapper.initPlugin logs the failure and returns null.
            throw new IllegalArgumentException("no plugin " + className, e);
        }
    }

    public static void runOnMainThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    public static Hub getActivityEventListener() {
        return sHub;
    }
}
