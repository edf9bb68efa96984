/*
 * Holds the loaded platform plugins in one shared instance and passes start and stop to each of
 * them, all under the instance lock. load always clears the list first. It then builds the class
 * named in the settings through its no-argument constructor and gives it its config, or an empty
 * object when none is set. At most one plugin is ever loaded, because the settings name a single
 * class.
 */
package com.s.core.plugin;

import android.app.Activity;

import com.s.core.common.SDataCenter;
import com.s.core.common.SLog;
import com.s.core.plugin.platform.PlatformPlugin;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the plugins the settings name ("platform": {"class": ..., "config": {...}}) by class
 * name, and starts and stops them. A class that can't be loaded as a PlatformPlugin is left
 * out, so there is then no platform.
 */
public final class PluginManager {

    private static final PluginManager sInstance = new PluginManager();
    private final List<PlatformPlugin> plugins = new ArrayList<>();

    public static PluginManager getInstance() {
        return sInstance;
    }

    public synchronized void load() {
        plugins.clear();
        JSONObject platform = SDataCenter.getInstance().getSDKParams(null).optJSONObject("platform");
        String name = platform == null ? null : platform.optString("class");
        try {
            // With no "platform" entry, name is null and Class.forName throws. The catch below
            // turns that case, a failed cast and a missing constructor into a log line and an
            // empty list.
            PlatformPlugin plugin = (PlatformPlugin) Class.forName(name).getDeclaredConstructor().newInstance();
            JSONObject config = platform.optJSONObject("config");
            plugin.setConfig(config != null ? config : new JSONObject());
            plugins.add(plugin);
        } catch (Exception e) {
            SLog.e("unknown plugin " + name + ": " + e);
        }
    }

    public synchronized void start(Activity activity) {
        for (PlatformPlugin plugin : plugins) {
            plugin.start(activity);
        }
    }

    public synchronized void stop() {
        for (PlatformPlugin plugin : plugins) {
            plugin.stop();
        }
    }

    /** The loaded plugin of that type, or null. */
    public synchronized Object getPlugin(Class<?> type) {
        for (PlatformPlugin plugin : plugins) {
            if (type.isInstance(plugin)) {
                return plugin;
            }
        }
        return null;
    }
}
