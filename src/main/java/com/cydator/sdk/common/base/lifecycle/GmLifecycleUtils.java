/*
 * Stores the Application once init is called and registers lifecycle callbacks on it. Those
 * callbacks keep a weak reference to the most recently created or resumed activity and clear it
 * when that same activity is destroyed. getTopActivity reads the reference, so it returns null
 * before init, after the top activity is destroyed, or once that activity has been garbage
 * collected.
 */
package com.cydator.sdk.common.base.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/** The Application and the activity on top, known from the app's start (init) on. */
public final class GmLifecycleUtils {
    public static Application application;
    /**
     * Starts as an empty reference, so getTopActivity returns null rather than failing before any
     * activity event.
     */
    private static WeakReference<Activity> top = new WeakReference<>(null);

    private GmLifecycleUtils() {
    }

    public static void init(Application app) {
        // Calling init again with the same Application does nothing, so its callbacks are never
        // registered twice. A different Application is stored and gets its own set of callbacks.
        if (application == app) {
            return;
        }
        application = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Creation already marks the activity as top, before it reaches resume.
                top = new WeakReference<>(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Resume moves the reference back to an activity returning to the front, for
                // example after the activity above it finishes.
                top = new WeakReference<>(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Only the tracked activity clears the reference; destroying an activity
                // underneath leaves the top one in place.
                if (top.get() == activity) {
                    top = new WeakReference<>(null);
                }
            }

            // Started, paused, stopped and save-state events leave the top activity unchanged.
            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /** The last created or resumed activity not yet destroyed, or null. */
    public static Activity getTopActivity() {
        return top.get();
    }
}
