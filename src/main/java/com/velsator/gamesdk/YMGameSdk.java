/*
 * Holds the process-wide SDK core. The first init creates the singleton under the class lock and
 * runs doInit, which builds a vendor adapter for the configured vendor type and registers it with
 * YMGameSdkLifecycle when it also handles Application events. Calling init again swaps in the new
 * config and rebuilds the adapter, unregistering the previous delegate first. Activity-based
 * login, pay and role reporting go to the login, pay and role managers, while the callback-only
 * login, pay and exit go to the adapter; before initialization, calls with a callback report -1
 * and reportRole logs an error.
 */
package com.velsator.gamesdk;

import android.app.Activity;
import android.content.Context;

import com.velsator.gamesdk.adapter.YMIVendorAdapter;
import com.velsator.gamesdk.adapter.YMVendorType;
import com.velsator.gamesdk.internal.YMVendorRegistry;
import com.velsator.gamesdk.lifecycle.YMGameSdkLifecycle;
import com.velsator.gamesdk.lifecycle.YMIApplicationDelegate;
import com.velsator.gamesdk.login.YMLoginManager;
import com.velsator.gamesdk.pay.YMPayInfo;
import com.velsator.gamesdk.pay.YMPayManager;
import com.velsator.gamesdk.role.YMRoleInfo;
import com.velsator.gamesdk.role.YMRoleReporter;
import com.velsator.gamesdk.util.YMSdkLogger;

/**
 * 游戏 SDK 核心入口（单例）。
 *
 * <p>使用方式：
 * <pre>
 * YMGameSdk.init(context, config);
 * YMGameSdk.getInstance().login(activity, callback);
 * </pre>
 */
public final class YMGameSdk {

    /**
     * volatile so the double-checked creation in init publishes a fully built instance.
     */
    private static volatile YMGameSdk sInstance;

    private final Context           mAppContext;
    private       YMGameSdkConfig   mConfig;
    private       YMIVendorAdapter  mVendorAdapter;
    private       YMIApplicationDelegate mApplicationDelegate;
    /**
     * Stays false until doInit finishes; the public calls below return early while it is false.
     */
    private       boolean           mInitialized = false;

    private YMGameSdk(Context context, YMGameSdkConfig config) {
        this.mAppContext = context.getApplicationContext();
        this.mConfig     = config;
    }

    // ─── 单例 & 初始化 ────────────────────────────────────────────────────────

    public static YMGameSdk getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("YMGameSdk 尚未初始化，请先调用 init()");
        }
        return sInstance;
    }

    /**
     * Example: the first call creates the instance and runs doInit, and a second call with another
     * config goes to updateConfig, so the adapter is rebuilt for the new vendor type. The context
     * of a later call is ignored, and mAppContext keeps the first one.
     */
    public static void init(Context context, YMGameSdkConfig config) {
        if (context == null || config == null) {
            throw new IllegalArgumentException("context 和 config 不能为空");
        }
        // The unlocked test skips the lock once the instance exists, and the locked test stops two
        // first callers from both creating it.
        if (sInstance == null) {
            synchronized (YMGameSdk.class) {
                if (sInstance == null) {
                    sInstance = new YMGameSdk(context, config);
                    sInstance.doInit();
                } else {
                    // 再次调用 init 时更新配置
                    sInstance.updateConfig(config);
                }
            }
        } else {
            sInstance.updateConfig(config);
        }
    }

    // ─── 内部实现 ──────────────────────────────────────────────────────────────

    private void doInit() {
        // A config without a vendor type falls back to COMMON.
        YMVendorType vendorType = mConfig.getVendorType() != null
                ? mConfig.getVendorType() : YMVendorType.COMMON;

        // On re-init the previous adapter's delegate is removed first, so lifecycle events never
        // reach two adapters.
        if (mApplicationDelegate != null) {
            YMGameSdkLifecycle.unregisterDelegate(mApplicationDelegate);
            mApplicationDelegate = null;
        }

        mVendorAdapter = YMVendorRegistry.createAdapter(vendorType);
        mVendorAdapter.init(mAppContext, mConfig);

        // Only adapters implementing the delegate interface receive Application lifecycle events.
        if (mVendorAdapter instanceof YMIApplicationDelegate) {
            mApplicationDelegate = (YMIApplicationDelegate) mVendorAdapter;
            YMGameSdkLifecycle.registerDelegate(mApplicationDelegate);
        }

        mInitialized = true;
        YMSdkLogger.d("SDK 初始化完成，厂商=" + vendorType.getName());
    }

    /**
     * Takes the class lock, which the first init holds around its doInit, so that no two inits
     * or config updates rebuild the adapter at the same time.
     */
    private void updateConfig(YMGameSdkConfig newConfig) {
        synchronized (YMGameSdk.class) {
            mConfig = newConfig;
            doInit();
        }
    }

    // ─── 公开 API ──────────────────────────────────────────────────────────────

    public void login(Activity activity, YMMCallback callback) {
        if (!mInitialized) {
            if (callback != null) {
                callback.onLoginFailure(-1, "SDK 尚未初始化");
            }
            return;
        }
        YMLoginManager.getInstance().startLogin(activity, callback);
    }

    public void pay(Activity activity,
                    YMPayInfo payInfo,
                    YMGameSdkCallback callback) {
        if (!mInitialized) {
            if (callback != null) {
                callback.onFailure(-1, "SDK 尚未初始化");
            }
            return;
        }
        YMPayManager.getInstance().startPay(activity, payInfo, callback);
    }

    public void reportRole(YMRoleInfo roleInfo) {
        if (!mInitialized) {
            YMSdkLogger.e("角色上报失败：SDK 尚未初始化");
            return;
        }
        YMRoleReporter.getInstance().reportRole(mAppContext, roleInfo);
    }

    // ─── Getter ────────────────────────────────────────────────────────────────

    public YMGameSdkConfig  getConfig()        { return mConfig; }
    public boolean          isInitialized()    { return mInitialized; }
    public Context          getAppContext()    { return mAppContext; }
    public YMIVendorAdapter getVendorAdapter() { return mVendorAdapter; }

    // ─── 渠道扩展 ────────────────────────────────────────────────────────────

    /** 登录（游戏侧统一入口，委托给渠道适配层）。 */
    public void login(YMGameSdkCallback callback) {
        if (!checkReady(callback)) return;
        mVendorAdapter.login(callback);
    }

    /** 支付（游戏侧统一入口，委托给渠道适配层）。 */
    public void pay(String orderId, int amount, YMGameSdkCallback callback) {
        if (!checkReady(callback)) return;
        mVendorAdapter.pay(orderId, amount, callback);
    }

    /** 退出（游戏侧统一入口，委托给渠道适配层）。 */
    public void exit(YMGameSdkCallback callback) {
        if (!checkReady(callback)) return;
        mVendorAdapter.exit(callback);
    }

    // ─── 工具 ─────────────────────────────────────────────────────────────────

    private boolean checkReady(YMGameSdkCallback callback) {
        // Also rejects a null adapter, so the adapter calls that follow never run without one.
        if (!mInitialized || mVendorAdapter == null) {
            if (callback != null) callback.onFailure(-1, "SDK 尚未初始化");
            return false;
        }
        return true;
    }
}
