/*
 * Looks up resource ids by name and type through Resources.getIdentifier, in the application
 * context's own package. It then uses those ids to inflate layouts, load drawables and find views.
 * getInstance must run before any other call, since it sets the static context that every lookup
 * reads. Every caller gets the same single instance back.
 */
package com.cydator.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

/**
 * The game helper's resources by name (layouts, views, drawables, styles), from the app's own
 * package. Each getInstance call takes the context's application as the resources context.
 */
public class PluginHelper {
    /** The host app's context. */
    public static Context appContext;
    /** The context the helper's resources are looked up and inflated with (the app's own). */
    public static Context context;
    /**
     * One shared instance; getInstance only refreshes the static contexts before returning it.
     */
    private static final PluginHelper instance = new PluginHelper();

    public static PluginHelper getInstance(Context from) {
        appContext = from.getApplicationContext();
        context = appContext;
        return instance;
    }

    private int idOf(String name, String type) {
        // getIdentifier returns 0 when name has no resource of that type, so the methods below are
        // then handed id 0.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public int getLayoutId(String name) {
        return idOf(name, "layout");
    }

    public int getDrawableId(String name) {
        return idOf(name, "drawable");
    }

    public int getStyleId(String name) {
        return idOf(name, "style");
    }

    public Drawable getDrawableByName(String name) {
        // getDrawable is called with whatever id getDrawableId found, including 0 for an unknown
        // name.
        return context.getDrawable(getDrawableId(name));
    }

    public View inflateLayout(String name) {
        // With a null root, the layout's root layout params are not applied from a parent; the
        // caller attaches the view itself.
        return LayoutInflater.from(context).inflate(getLayoutId(name), null);
    }

    /** The view with id name under parent, or null. */
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewByName(View parent, String name) {
        // The cast is unchecked, so a wrong T only fails where the caller assigns or uses the
        // result.
        return (T) parent.findViewById(idOf(name, "id"));
    }
}
