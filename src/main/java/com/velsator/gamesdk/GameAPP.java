/*
 * Wraps a YMGameAPP.Builder in a fluent builder. with() starts one from a context, and debug, init
 * and createFloatingWindow forward to the wrapped builder and return this. build() produces a
 * GameSDKInitializer around the built YMGameAPP. It also keeps the last context passed in, so
 * build() can bind it to GameSDKManager when that context is an Activity.
 */
package com.velsator.gamesdk;

import android.app.Activity;
import android.content.Context;

public class GameAPP {
    /**
     * Replaced by each init or createFloatingWindow call, so only the value from the latest call
     * reaches build().
     */
    private Context lastContext;
    private final YMGameAPP.Builder ymBuilder;

    private GameAPP(Context context) {
        this.lastContext = context;
        this.ymBuilder = YMGameAPP.with(context);
    }

    public static GameAPP with(Activity activity) {
        return new GameAPP(activity);
    }

    public static GameAPP with(Context context) {
        return new GameAPP(context);
    }

    public GameSDKInitializer build() {
        if (lastContext instanceof Activity) {
            GameSDKManager.getInstance().bindActivity((Activity) lastContext);
        }
        return new GameSDKInitializer(ymBuilder.build());
    }

    public GameAPP createFloatingWindow(Activity activity) {
        return createFloatingWindow((Context) activity);
    }

    public GameAPP createFloatingWindow(Context context) {
        this.lastContext = context;
        ymBuilder.createFloatingWindow(context);
        return this;
    }

    public GameAPP debug(boolean debugMode) {
        ymBuilder.debug(debugMode);
        return this;
    }

    public GameAPP init(Activity activity) {
        return init((Context) activity);
    }

    public GameAPP init(Context context) {
        this.lastContext = context;
        ymBuilder.init(context);
        return this;
    }
}
