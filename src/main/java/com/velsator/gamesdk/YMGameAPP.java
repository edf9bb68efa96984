/*
 * Exposes the game-facing entry point. A Builder resolves the app id and key, initializes
 * YMGameSdk, creates the single YMGameAPP and starts the HuaYou channel SDK on the init Activity.
 * It can also attach a floating window, and it holds conversion tracking and that window back
 * until the privacy dialog allows them. Login, pay, role reporting, logout and account switching
 * go to YMHuaYouSdkManager, and the init callback registered in initializeHuaYou routes HuaYou's
 * results back through the stored login and pay callbacks. A login issued before HuaYou reports
 * init success is held in a flag and replayed from onInitSuccess, while exit and product-id pay go
 * through YMGameSdk's vendor adapter.
 */
package com.velsator.gamesdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.velsator.gamesdk.adapter.YMVendorType;
import com.velsator.gamesdk.convert.YMBDConvertManager;
import com.velsator.gamesdk.floating.YMFloatingWindowManager;
import com.velsator.gamesdk.huayou.YMHuaYouCallback;
import com.velsator.gamesdk.huayou.YMHuaYouOperationCallback;
import com.velsator.gamesdk.huayou.YMHuaYouSdkManager;
import com.velsator.gamesdk.internal.YMSdkInitializer;
import com.velsator.gamesdk.internal.YMSdkSession;
import com.velsator.gamesdk.lifecycle.YMGameSdkLifecycle;
import com.velsator.gamesdk.pay.YMPayInfo;
import com.velsator.gamesdk.privacy.YMPrivacyManager;
import com.velsator.gamesdk.role.YMRoleInfo;
import com.velsator.gamesdk.util.YMMetaDataUtil;
import com.velsator.gamesdk.util.YMSdkLogger;
import com.bytedance.ads.convert.config.BDConvertConfig;

/**
 * SDK 应用层入口。
 *
 * <p>调用方式：
 * <pre>
 * YMGameAPP.with(context).init(activity).build();
 * YMGameAPP.getInstance().login(activity, callback);
 * </pre>
 */
public class YMGameAPP {

    /**
     * Set only at the end of build(), so getInstance() throws until a build has passed every
     * check; volatile so the published reference is seen across threads.
     */
    private static volatile YMGameAPP sInstance;

    private final Context   mAppContext;
    private final YMGameSdk mGameSdk;

    private YMFloatingWindowManager mFloatingWindowManager;

    /**
     * Last callback passed to login(). It also receives HuaYou init failure and the results of
     * reportRole, and it is never cleared, so later HuaYou login events reach whichever callback
     * was passed most recently.
     */
    private YMMCallback mLoginCallback;
    /**
     * Single pending-payment slot: each pay() overwrites it, and whichever result comes first
     * (request failure, recharge success or recharge failure) takes it and nulls it. A callback
     * therefore fires at most once, and a second pay before the first resolves leaves only the
     * newer callback to be notified.
     */
    private YMGameSdkCallback mPayCallback;
    /**
     * Role from the latest reportRole call; mergeRoleForPay prefers it over the role fields
     * carried by YMPayInfo.
     */
    private YMRoleInfo mCurrentRoleInfo;
    /**
     * Set when login arrives before HuaYou init has succeeded; onInitSuccess consumes it and
     * starts the login.
     */
    private volatile boolean mLoginRequested;
    private volatile boolean mHuaYouReady;
    /**
     * Fallback used by build() when the Builder's own bdConvertConfig was not set, so it has to be
     * assigned before build() to take effect.
     */
    private static BDConvertConfig sDefaultBDConvertConfig;

    public static void setBDConvertConfig(BDConvertConfig config) {
        sDefaultBDConvertConfig = config;
    }

    private YMGameAPP(Context context, YMGameSdk sdk) {
        // Keeps the application context rather than the init Activity; the session is looked up
        // with it.
        mAppContext = context.getApplicationContext();
        mGameSdk    = sdk;
    }

    // ─── 单例 ──────────────────────────────────────────────────────────────

    public static YMGameAPP getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("YMGameAPP 尚未初始化，请先调用 build()");
        }
        return sInstance;
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    /**
     * These static Application hooks need no built instance and only forward to
     * YMGameSdkLifecycle, so they can run before build().
     */
    public static void initApplication(Application application) {
        YMGameSdkLifecycle.init(application);
    }

    public static void attachBaseContext(Context base) {
        YMGameSdkLifecycle.attachBaseContext(base);
    }

    public static void onTrimMemory(int level) {
        YMGameSdkLifecycle.onTrimMemory(level);
    }

    public static void onLowMemory() {
        YMGameSdkLifecycle.onLowMemory();
    }

    public static void onTerminate() {
        YMGameSdkLifecycle.onTerminate();
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        YMGameSdkLifecycle.onConfigurationChanged(newConfig);
    }

    public static Application getApplication() {
        return YMGameSdkLifecycle.getApplication();
    }

    // ─── 悬浮窗 ────────────────────────────────────────────────────────────

    /** 绑定悬浮窗管理器（Builder 内部调用）。 */
    public void attachFloatingWindow(YMFloatingWindowManager manager) {
        mFloatingWindowManager = manager;
    }

    /**
     * Every floating-window call is a no-op while no manager is attached, that is when
     * createFloatingWindow was not used or after destroyFloatingWindow.
     */
    public boolean isFloatingWindowShowing() {
        return mFloatingWindowManager != null && mFloatingWindowManager.isShowing();
    }

    public void showFloatingWindow() {
        if (mFloatingWindowManager != null) {
            mFloatingWindowManager.show();
        }
    }

    public void hideFloatingWindow() {
        if (mFloatingWindowManager != null) {
            mFloatingWindowManager.hide();
        }
    }

    public void destroyFloatingWindow() {
        if (mFloatingWindowManager != null) {
            mFloatingWindowManager.destroy();
            // Dropping the reference turns later show and hide calls into no-ops.
            mFloatingWindowManager = null;
        }
    }

    // ─── 登录 / 支付 / 角色 ────────────────────────────────────────────────

    public void login(Activity activity, YMMCallback callback) {
        // A null callback makes login do nothing, not even a deferred request.
        if (callback == null) {
            return;
        }
        mLoginCallback = callback;
        // Example: login called right after build() while HuaYou init is pending sets
        // mLoginRequested, and onInitSuccess later clears it and logs in once. If init fails
        // instead, the flag stays set and the callback gets onLoginFailure(-2).
        if (mHuaYouReady) {
            mLoginRequested = false;
            YMHuaYouSdkManager.getInstance().login();
        } else {
            mLoginRequested = true;
        }
    }

    public void pay(Activity activity,
                    YMPayInfo payInfo,
                    YMGameSdkCallback callback) {
        // A null callback skips the payment entirely.
        if (callback == null) {
            return;
        }
        mPayCallback = callback;
        // The role sent with the order comes from mergeRoleForPay, and the original payInfo is
        // passed alongside it.
        YMHuaYouSdkManager.getInstance().pay(
                activity, mergeRoleForPay(payInfo), payInfo,
                new YMHuaYouOperationCallback() {
                    @Override
                    public void onSuccess(String rawData) {
                        // 最终支付成功结果由 onRechargeSuccess 投递
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        // Takes and clears the slot before notifying, so a recharge result
                        // arriving later finds it empty and the game is not told twice.
                        YMGameSdkCallback cb = mPayCallback;
                        mPayCallback = null;
                        if (cb != null) {
                            cb.onFailure(code, message);
                        }
                    }
                });
    }

    /**
     * Exit and product-id pay use YMGameSdk's vendor adapter rather than HuaYou; when it is not
     * ready the callback gets onFailure(-1).
     */
    public void exit(YMGameSdkCallback callback) {
        mGameSdk.exit(callback);
    }

    public void logout() {
        YMHuaYouSdkManager.getInstance().logout();
    }

    public void changeAccount() {
        YMHuaYouSdkManager.getInstance().changeAccount();
    }

    public void reportRole(YMRoleInfo roleInfo) {
        // Stored before reporting, so a later pay uses this role even if the report fails. Every
        // report is sent with the "create" type, and its outcome goes to the login callback's
        // data-upload methods; it is dropped if login was never called with a callback.
        mCurrentRoleInfo = roleInfo;
        YMHuaYouSdkManager.getInstance().reportRole(roleInfo, "create",
                new YMHuaYouOperationCallback() {
                    @Override
                    public void onSuccess(String rawData) {
                        YMMCallback cb = mLoginCallback;
                        if (cb != null) {
                            cb.onDataUploadSuccess(rawData);
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        YMMCallback cb = mLoginCallback;
                        if (cb != null) {
                            cb.onDataUploadFailure(code, message);
                        }
                    }
                });
    }

    public void pay(String productId,
                    int quantity,
                    YMGameSdkCallback callback) {
        mGameSdk.pay(productId, quantity, callback);
    }

    /**
     * Runs from build() with the init Activity, forwarding onCreate before init. The adapter
     * registered here is the path by which HuaYou login, recharge, logout and exit events reach
     * the game.
     */
    private void initializeHuaYou(Activity activity) {
        YMHuaYouSdkManager manager = YMHuaYouSdkManager.getInstance();
        manager.onCreate(activity);
        manager.init(activity, new YMHuaYouCallback.Adapter() {
            @Override
            public void onInitSuccess() {
                // Set before replaying a pending login, so a login call arriving from now on goes
                // straight through.
                mHuaYouReady = true;
                if (mLoginRequested) {
                    mLoginRequested = false;
                    YMHuaYouSdkManager.getInstance().login();
                }
            }

            @Override
            public void onInitFailure() {
                mHuaYouReady = false;
                YMMCallback cb = mLoginCallback;
                if (cb != null) {
                    cb.onLoginFailure(-2, "花游初始化失败");
                }
            }

            @Override
            public void onLoginSuccess(String userId, String token, String username) {
                // The session is filled before the game callback runs, so session reads inside
                // onLoginSuccess already see the new user id, token and name.
                YMSdkSession session = getSession();
                session.setUserId(userId);
                session.setToken(token);
                session.setUsername(username);
                YMMCallback cb = mLoginCallback;
                if (cb != null) {
                    cb.onLoginSuccess(userId, token, username);
                }
            }

            @Override
            public void onLoginFailure(int code, String message) {
                YMMCallback cb = mLoginCallback;
                if (cb != null) {
                    cb.onLoginFailure(code, message);
                }
            }

            @Override
            public void onRechargeSuccess(String orderNo) {
                // Takes and clears the slot like the pay request's failure path, so only the first
                // of the three result paths reaches the game.
                YMGameSdkCallback cb = mPayCallback;
                mPayCallback = null;
                if (cb != null) {
                    cb.onSuccess(orderNo);
                }
            }

            @Override
            public void onRechargeFailure(int code, String message) {
                YMGameSdkCallback cb = mPayCallback;
                mPayCallback = null;
                if (cb != null) {
                    cb.onFailure(code, message);
                }
            }

            @Override
            public void onLogout() {
                // Logout and account switch only clear the stored login info; the game callback is
                // not notified.
                getSession().clearLoginInfo();
            }

            @Override
            public void onExitApp() {
                // The player confirmed the channel's exit: the game ends.
                activity.finish();
            }

            @Override
            public void onChangeAccount() {
                getSession().clearLoginInfo();
            }
        });
    }

    /**
     * Builds a new role, so filling gaps never changes mCurrentRoleInfo. The source is the
     * reported role, else one built from payInfo, and with neither an empty role is sent; empty
     * id, name, server id or server name are then filled from payInfo. Example: reported role
     * {roleId "r1", roleName ""} with payInfo roleName "Hero" gives {roleId "r1", roleName
     * "Hero"}. Level and power come only from the reported role.
     */
    private YMRoleInfo mergeRoleForPay(YMPayInfo payInfo) {
        YMRoleInfo role = mCurrentRoleInfo != null ? mCurrentRoleInfo : roleFromPayInfo(payInfo);
        if (role == null) {
            return new YMRoleInfo();
        }
        YMRoleInfo merged = new YMRoleInfo()
                .setRoleId(role.getRoleId())
                .setRoleName(role.getRoleName())
                .setServerId(role.getServerId())
                .setServerName(role.getServerName())
                .setRoleLevel(role.getRoleLevel())
                .setRolePower(role.getRolePower());
        if (payInfo == null) {
            return merged;
        }
        if (TextUtils.isEmpty(merged.getRoleId())) {
            merged.setRoleId(payInfo.getRoleId());
        }
        if (TextUtils.isEmpty(merged.getRoleName())) {
            merged.setRoleName(payInfo.getRoleName());
        }
        if (TextUtils.isEmpty(merged.getServerId())) {
            merged.setServerId(payInfo.getServerId());
        }
        if (TextUtils.isEmpty(merged.getServerName())) {
            merged.setServerName(payInfo.getServerName());
        }
        return merged;
    }

    /**
     * Copies only the four identity fields, so level and power stay unset.
     */
    private YMRoleInfo roleFromPayInfo(YMPayInfo payInfo) {
        if (payInfo == null) {
            return null;
        }
        return new YMRoleInfo()
                .setRoleId(payInfo.getRoleId())
                .setRoleName(payInfo.getRoleName())
                .setServerId(payInfo.getServerId())
                .setServerName(payInfo.getServerName());
    }

    // ─── Getter ────────────────────────────────────────────────────────────

    public Context getAppContext() { return mAppContext; }
    public YMGameSdk getGameSdk() { return mGameSdk; }
    /**
     * Looked up on every call rather than cached.
     */
    public YMSdkSession getSession() {
        return YMSdkSession.getInstance(mAppContext);
    }

    public boolean isLoggedIn() { return getSession().isLoggedIn(); }

    // ─── Builder ───────────────────────────────────────────────────────────

    public static final class Builder {

        /**
         * Manifest meta-data keys, read when appId or appKey was not set or is empty.
         */
        private static final String META_APP_ID = "gamesdk_app_id";
        private static final String META_APP_KEY = "gamesdk_app_key";

        /**
         * Required: build() throws if init() was never called, and throws again unless this is an
         * Activity, since HuaYou is started on it.
         */
        private Context                 mInitContext;
        private boolean                 mEnableFloatingWindow = false;
        private Context                 mFloatingContext;
        private String                  mAppId;
        private String                  mAppKey;
        private YMVendorType            mVendorType = YMVendorType.COMMON;
        private boolean                 mDebug      = false;
        private BDConvertConfig         mBDConvertConfig;

        /**
         * The context is only null-checked and not stored, so init() must still supply one.
         */
        private Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("context 不能为空");
            }
        }

        /**
         * Turns the floating window on and creates it on this context; build() falls back to the
         * init context only if this is unset.
         */
        public Builder createFloatingWindow(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("context 不能为空");
            }
            this.mFloatingContext      = context;
            this.mEnableFloatingWindow = true;
            return this;
        }

        public Builder init(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("context 不能为空");
            }
            this.mInitContext = context;
            return this;
        }

        public Builder bdConvertConfig(BDConvertConfig config) {
            this.mBDConvertConfig = config;
            return this;
        }

        public Builder appId(String appId) {
            this.mAppId = appId;
            return this;
        }

        public Builder appKey(String appKey) {
            this.mAppKey = appKey;
            return this;
        }

        public Builder vendorType(YMVendorType vendorType) {
            // A null vendor type keeps the COMMON default.
            if (vendorType != null) this.mVendorType = vendorType;
            return this;
        }

        public Builder debug(boolean debug) {
            this.mDebug = debug;
            return this;
        }

        /**
         * Order matters: the SDK core is initialized first, then the YMGameAPP is built and HuaYou
         * started, then the floating window is attached, and only then is sInstance published. The
         * privacy gate comes last so its callback can show a window that already exists.
         */
        public YMGameAPP build() {
            if (mInitContext == null) {
                throw new IllegalStateException("调用 build() 前必须先调用 init()");
            }

            Context appContext = mInitContext.getApplicationContext();
            String appId = resolveAppId(appContext);
            String appKey = resolveAppKey(appContext);
            YMSdkInitializer.initFromManifest(appContext, appId, appKey);
            YMSdkLogger.setDebug(mDebug);

            YMGameSdkConfig config = new YMGameSdkConfig(
                    appId,
                    appKey,
                    mVendorType,
                    mDebug
            );

            YMGameSdk.init(mInitContext, config);

            YMGameAPP app = new YMGameAPP(mInitContext, YMGameSdk.getInstance());
            // With any context other than an Activity, build() stops here and sInstance is never
            // set.
            if (!(mInitContext instanceof Activity)) {
                throw new IllegalStateException("华游初始化必须传入 Activity");
            }
            app.initializeHuaYou((Activity) mInitContext);

            YMFloatingWindowManager floatingManager = null;
            if (mEnableFloatingWindow) {
                Context floatCtx = mFloatingContext != null ? mFloatingContext : mInitContext;
                floatingManager = YMFloatingWindowManager.create(floatCtx, app);
                app.attachFloatingWindow(floatingManager);
            }

            sInstance = app;

            // The per-build config wins over the static default; both may be null and are passed
            // on unchanged.
            final BDConvertConfig bdConvertConfig =
                    mBDConvertConfig != null ? mBDConvertConfig : sDefaultBDConvertConfig;
            final YMFloatingWindowManager floatingManagerRef = floatingManager;
            // showIfNeeded returns whether the dialog is being shown. While it is, the device id,
            // conversion tracking and floating window wait for onContinue, and onExit does nothing
            // here.
            boolean showingPrivacy = YMPrivacyManager.showIfNeeded(mInitContext,
                    new YMPrivacyManager.Callback() {
                        @Override
                        public void onContinue() {
                            YMSdkInitializer.initDeviceIdIfPrivacyAgreed(mInitContext);
                            YMBDConvertManager.init(mInitContext, bdConvertConfig);
                            if (floatingManagerRef != null) {
                                floatingManagerRef.show();
                            }
                        }

                        @Override
                        public void onExit() {
                        }
                    });
            // No dialog was needed, so the deferred steps run here instead.
            // The device id was already set by initFromManifest above, consent being stored.
            if (!showingPrivacy) {
                YMBDConvertManager.init(mInitContext, bdConvertConfig);
            }
            if (!showingPrivacy && floatingManager != null) {
                floatingManager.show();
            }

            return app;
        }

        /**
         * An explicit non-empty value wins, otherwise the manifest value is used, and a missing
         * entry becomes an empty string, never null.
         */
        private String resolveAppId(Context context) {
            if (!TextUtils.isEmpty(mAppId)) {
                return mAppId;
            }
            String value = readMetaData(context, META_APP_ID);
            return value != null ? value : "";
        }

        private String resolveAppKey(Context context) {
            if (!TextUtils.isEmpty(mAppKey)) {
                return mAppKey;
            }
            String value = readMetaData(context, META_APP_KEY);
            return value != null ? value : "";
        }

        private String readMetaData(Context context, String key) {
            // The app id has its own reader in YMMetaDataUtil, and every other key uses the
            // generic meta-data lookup.
            if (META_APP_ID.equals(key)) {
                return YMMetaDataUtil.readAppId(context);
            }
            return YMMetaDataUtil.readMetaData(context, key);
        }
    }
}
