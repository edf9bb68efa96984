/*
 * Forwards Application lifecycle events from the host Application to registered delegates. It
 * remembers the base context and the created application, so a delegate registered late still gets
 * attachBaseContext and onCreate replayed, in that order. Each delegate call is wrapped, so a
 * throwing delegate is logged and the others still run.
 */
package com.velsator.gamesdk.lifecycle;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.velsator.gamesdk.util.YMSdkLogger;
import com.cydator.text.TextBuilder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** SDK Application 生命周期代理转发。 */
public final class YMGameSdkLifecycle {

    /**
     * CopyOnWriteArrayList lets delegates register or unregister while a forwarding loop runs.
     * Each loop iterates over the snapshot taken when it started.
     */
    private static final List<YMIApplicationDelegate> DELEGATES = new CopyOnWriteArrayList<>();

    private static Application sApplication;
    private static Context sBaseContext;
    private static boolean sCreated = false;

    private YMGameSdkLifecycle() {
    }

    /**
     * sCreated is set before the loop, so a delegate registered from inside another delegate's
     * onCreate gets onCreate replayed at registration.
     */
    public static void init(Application application) {
        if (application == null) {
            throw new IllegalArgumentException("Application 不能为空");
        }
        sApplication = application;
        sCreated = true;
        for (YMIApplicationDelegate delegate : DELEGATES) {
            notifyCreate(delegate, application);
        }
    }

    public static Application getApplication() {
        return sApplication;
    }

    public static boolean isInitialized() {
        return sCreated && sApplication != null;
    }

    /** 注册 Application 生命周期代理，并补发已发生的生命周期回调。 */
    public static void registerDelegate(YMIApplicationDelegate delegate) {
        if (delegate == null) {
            return;
        }
        if (!DELEGATES.contains(delegate)) {
            DELEGATES.add(delegate);
        }
        if (sBaseContext != null) {
            notifyAttachBaseContext(delegate, sBaseContext);
        }
        if (sCreated && sApplication != null) {
            notifyCreate(delegate, sApplication);
        }
    }

    public static void unregisterDelegate(YMIApplicationDelegate delegate) {
        if (delegate != null) {
            DELEGATES.remove(delegate);
        }
    }

    /**
     * There is no null check. Passing null clears the remembered context, so later registrants get
     * no attachBaseContext replay.
     */
    public static void attachBaseContext(Context baseContext) {
        sBaseContext = baseContext;
        for (YMIApplicationDelegate delegate : DELEGATES) {
            notifyAttachBaseContext(delegate, baseContext);
        }
    }

    public static void onLowMemory() {
        for (YMIApplicationDelegate delegate : DELEGATES) {
            try {
                delegate.onLowMemory();
            } catch (Throwable error) {
                YMSdkLogger.w(TextBuilder.of("转发 onLowMemory 生命周期失败：")
                        .append(error.getMessage())
                        .toString());
            }
        }
    }

    public static void onTrimMemory(int level) {
        for (YMIApplicationDelegate delegate : DELEGATES) {
            try {
                delegate.onTrimMemory(level);
            } catch (Throwable error) {
                YMSdkLogger.w(TextBuilder.of("转发 onTrimMemory 生命周期失败：")
                        .append(error.getMessage())
                        .toString());
            }
        }
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        for (YMIApplicationDelegate delegate : DELEGATES) {
            try {
                delegate.onConfigurationChanged(newConfig);
            } catch (Throwable error) {
                YMSdkLogger.w(TextBuilder.of("转发 onConfigurationChanged 生命周期失败：")
                        .append(error.getMessage())
                        .toString());
            }
        }
    }

    public static void onTerminate() {
        for (YMIApplicationDelegate delegate : DELEGATES) {
            try {
                delegate.onTerminate();
            } catch (Throwable error) {
                YMSdkLogger.w(TextBuilder.of("转发 onTerminate 生命周期失败：")
                        .append(error.getMessage())
                        .toString());
            }
        }
    }

    /**
     * Catches Throwable, Errors included, and logs only the message, so the stack trace is lost.
     */
    private static void notifyCreate(YMIApplicationDelegate delegate, Application application) {
        try {
            delegate.onCreate(application);
        } catch (Throwable error) {
            YMSdkLogger.w(TextBuilder.of("转发 onCreate 生命周期失败：")
                    .append(error.getMessage())
                    .toString());
        }
    }

    private static void notifyAttachBaseContext(YMIApplicationDelegate delegate, Context baseContext) {
        try {
            delegate.attachBaseContext(baseContext);
        } catch (Throwable error) {
            YMSdkLogger.w(TextBuilder.of("转发 attachBaseContext 生命周期失败：")
                    .append(error.getMessage())
                    .toString());
        }
    }
}
