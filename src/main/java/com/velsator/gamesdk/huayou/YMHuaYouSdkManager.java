/*
 * Connects a game's login, role reporting, payment, logout, exit and Activity lifecycle calls to
 * the WsdkManger channel SDK, and reports every outcome through one shared YMHuaYouCallback.
 * Initialization is asynchronous: init marks the state as initializing, and the SDK's init
 * listener later sets it to initialized and replays any login that was requested too early. Each
 * channel login is registered with a JointApiClient on a single background thread before the game
 * hears of it. A generation counter discards login results that a later login or logout has
 * overtaken. Role reports and payments also call JointApiClient off the main thread, then post the
 * SDK call and every per-operation callback back to the main looper.
 */
package com.velsator.gamesdk.huayou;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.velsator.gamesdk.pay.YMPayInfo;
import com.velsator.gamesdk.role.YMRoleInfo;
import com.velsator.gamesdk.util.YMSdkLogger;
import com.cydator.joint.JointApiClient;
import com.sum.wmly.WsdkManger;
import com.sum.wmly.domain.PayInfor;
import com.sum.wmly.domain.RoleInfo;
import com.sum.wmly.domain.UserInfo;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public final class YMHuaYouSdkManager {
    public static final String EVENT_CREATE = "create";

    /**
     * Held in a volatile field so the double-checked locking in getInstance publishes a fully
     * built instance.
     */
    private static volatile YMHuaYouSdkManager instance;

    /**
     * One worker thread, so role reports, payment order creation and login registration run one at
     * a time, in submission order, and never on the main thread.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Main-looper handler; SDK calls and every YMHuaYouOperationCallback result are posted here,
     * so callers receive them on the UI thread.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * True from the moment pay accepts a request until the SDK's pay listener reports success,
     * failure or cancel, or until an earlier step fails; a second pay during that window is
     * rejected with code -6.
     */
    final AtomicBoolean paying = new AtomicBoolean(false);
    /**
     * Replaced by setConfig and refilled from the manifest on each onCreate; payment and API tasks
     * read whichever instance is current when they run.
     */
    volatile YMHuaYouConfig config = new YMHuaYouConfig();
    /**
     * Defaults to a no-op adapter so callback is never null and notifications need no null checks;
     * init swaps in the caller's callback only when one is given.
     */
    volatile YMHuaYouCallback callback = new YMHuaYouCallback.Adapter() {
    };
    /**
     * Created lazily by ensureSdkManager on the first onCreate or init. It stays null if
     * getInstance throws, and the forwarding methods then do nothing.
     */
    volatile WsdkManger sdkManager;
    /**
     * Activity used by login, logout, exit and lifecycle forwarding. onCreate and pay set it, and
     * the lifecycle hooks clear it when it is destroyed.
     */
    volatile Activity activity;
    /**
     * Activity already passed to the SDK's onCreate, so repeated onCreate or init calls for the
     * same Activity forward it only once.
     */
    private volatile Activity createdActivity;
    private volatile boolean initialized;
    /**
     * True between a successful call into the SDK's init and its listener's answer; a second init
     * in that window returns without doing anything.
     */
    private volatile boolean initializing;
    private volatile boolean lifecycleRegistered;

    /**
     * Set when login is requested before initialization has finished; runPendingLogin consumes it
     * after init succeeds, and init failure clears it.
     */
    private volatile boolean loginAfterInit;
    /**
     * Set by changeAccount so the logout listener follows the logout with onChangeAccount and a
     * fresh login; plain logout clears it.
     */
    private volatile boolean switchAfterLogout;

    /**
     * Channel username of the logged-in user. Empty means no login, which reportRole and pay
     * reject with code -4; it is also the uid in the payment signature.
     */
    volatile String channelUid = "";
    volatile String channelToken = "";
    /**
     * Bumped by each channel login result and by every logout. Queued login results compare their
     * own copy against it and are dropped when it has moved on.
     */
    volatile int loginGeneration;

    private YMHuaYouSdkManager() {
    }

    /**
     * Creates the shared instance under a class lock; the second null check stops two threads that
     * both saw null from each creating one.
     */
    public static YMHuaYouSdkManager getInstance() {
        if (instance == null) {
            synchronized (YMHuaYouSdkManager.class) {
                if (instance == null) {
                    instance = new YMHuaYouSdkManager();
                }
            }
        }
        return instance;
    }

    /**
     * Falls back to a fixed message when the exception or its message is null or empty, so
     * callbacks never receive empty text.
     */
    static String message(Exception e) {
        return (e == null || TextUtils.isEmpty(e.getMessage())) ? "业务处理异常" : e.getMessage();
    }

    /**
     * A null config is ignored and the current one is kept.
     */
    public void setConfig(YMHuaYouConfig config) {
        if (config != null) {
            this.config = config;
        }
    }

    /**
     * onCreate runs first so the Activity is stored, manifest values are loaded and the SDK
     * instance exists before configuration is checked. If already initialized, success is reported
     * at once and any pending login is replayed; otherwise the result arrives later through the
     * init listener.
     */
    public void init(final Activity activity, YMHuaYouCallback callback) {
        if (activity == null) {
            notifyFailure(-1, "Activity 为空");
            return;
        }
        if (callback != null) {
            this.callback = callback;
        }
        onCreate(activity);

        if (!config.isSdkConfigured()) {
            initialized = false;
            initializing = false;
            loginAfterInit = false;
            this.callback.onInitFailure();
            YMSdkLogger.e("华游参数未配置：Wsdk_GameId 必填");
            return;
        }
        if (initialized && sdkManager != null) {
            this.callback.onInitSuccess();
            runPendingLogin();
            return;
        }
        // An init already in flight will report through the listener; starting another would call
        // the SDK's init twice.
        if (initializing) {
            return;
        }
        final WsdkManger manager = ensureSdkManager(activity);
        if (manager == null) {
            this.callback.onInitFailure();
            notifyFailure(-1, "华游 WsdkManger 初始化失败");
            return;
        }
        configureListeners(manager);
        // Set before the SDK call so that a listener answering synchronously inside init still
        // leaves initializing false afterwards.
        initializing = true;
        try {
            manager.init(activity);
        } catch (Exception e) {
            initializing = false;
            initialized = false;
            loginAfterInit = false;
            this.callback.onInitFailure();
            notifyFailure(-1, "华游初始化异常：" + message(e));
        }
    }

    /**
     * With no Activity yet, fails with -2. When initialized, asks the SDK for its login UI, whose
     * answer reaches handleChannelLogin through the login listener. Otherwise it marks the login
     * as pending and runs init, which calls login again once the SDK confirms.
     */
    public void login() {
        Activity current = activity;
        WsdkManger manager = sdkManager;
        if (current == null) {
            notifyFailure(-2, "华游尚未初始化成功");
            return;
        }
        if (initialized && manager != null) {
            try {
                manager.login(current);
            } catch (Exception e) {
                callback.onLoginFailure(-1, "华游登录异常：" + message(e));
            }
            return;
        }
        loginAfterInit = true;
        init(current, callback);
    }

    /**
     * With an SDK and an Activity, it logs out first and lets the logout listener announce the
     * change and start a new login; if the logout call throws, that sequence runs here directly.
     * Without an SDK, it announces the change and queues a login behind a fresh init.
     */
    public void changeAccount() {
        WsdkManger manager = sdkManager;
        Activity current = activity;
        if (manager != null && current != null) {
            switchAfterLogout = true;
            try {
                manager.LoginOut(current);
            } catch (Exception e) {
                switchAfterLogout = false;
                callback.onChangeAccount();
                login();
            }
            return;
        }
        callback.onChangeAccount();
        loginAfterInit = true;
        if (current != null) {
            init(current, callback);
        }
    }

    /**
     * Clears switchAfterLogout first so a pending account switch cannot turn this logout into a
     * new login. After a successful SDK call, only the logout listener clears the login state;
     * here it is cleared directly when there is no SDK or the call throws.
     */
    public void logout() {
        switchAfterLogout = false;
        WsdkManger manager = sdkManager;
        Activity current = activity;
        if (manager != null && current != null) {
            try {
                manager.LoginOut(current);
            } catch (Exception e) {
                clearChannelLogin();
                callback.onLogout();
                YMSdkLogger.w("华游登出异常：" + message(e));
            }
            return;
        }
        clearChannelLogin();
        callback.onLogout();
    }

    /**
     * Lets the SDK show its exit confirmation when it can, in which case onExitApp comes from the
     * exit listener. A missing SDK or Activity, or an exception, exits straight away.
     */
    public void exit() {
        WsdkManger manager = sdkManager;
        Activity current = activity;
        if (manager != null && current != null) {
            try {
                // -1 means the SDK showed no exit dialog of its own
                if (manager.showExitDialod(current) == -1) {
                    callback.onExitApp();
                }
            } catch (Exception e) {
                callback.onExitApp();
            }
            return;
        }
        callback.onExitApp();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        WsdkManger manager = sdkManager;
        if (manager != null) {
            manager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Back presses are treated as an exit request, so the SDK's confirmation dialog may appear.
     */
    public void onBackPressed() {
        exit();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        WsdkManger manager = sdkManager;
        if (manager != null && newConfig != null) {
            manager.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Stores the Activity, reloads config from the application's manifest and creates the SDK
     * instance if needed. The SDK's own onCreate runs once per Activity object; a destroyed
     * Activity clears the record so its replacement is forwarded again.
     */
    public void onCreate(Activity activity) {
        if (activity == null) {
            return;
        }
        this.activity = activity;
        config.loadFromManifest(activity.getApplicationContext());
        WsdkManger manager = ensureSdkManager(activity);
        if (manager != null && createdActivity != activity) {
            manager.onCreate(activity);
            createdActivity = activity;
        }
        logSdkParams();
    }

    public void onNewIntent(Intent intent) {
        WsdkManger manager = sdkManager;
        if (manager != null && intent != null) {
            manager.onNewIntent(intent);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        WsdkManger manager = sdkManager;
        if (manager != null) {
            manager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onRestart() {
        WsdkManger manager = sdkManager;
        Activity current = activity;
        if (manager != null && current != null) {
            manager.onRestart(current);
        }
    }

    /**
     * Forwarded only after init has succeeded, unlike onRestart, which reaches the SDK as soon as
     * an instance exists.
     */
    public void onResume() {
        WsdkManger manager = sdkManager;
        Activity current = activity;
        if (initialized && manager != null && current != null) {
            manager.onResume(current);
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public String getChannelUid() {
        return channelUid;
    }

    public String getChannelToken() {
        return channelToken;
    }

    /**
     * Runs its checks on the calling thread: a missing role or a bad server id fails with -3, and
     * no login fails with -4. The report then runs on the executor; API errors keep their own code
     * and message, and other exceptions become -5.
     */
    public void reportRole(final YMRoleInfo roleInfo, String eventName, final YMHuaYouOperationCallback operationCallback) {
        if (roleInfo == null) {
            operationFailure(operationCallback, -3, "角色参数为空");
            return;
        }
        if (TextUtils.isEmpty(channelUid)) {
            operationFailure(operationCallback, -4, "请先完成华游登录");
            return;
        }
        if (!isNumericId(roleInfo.getServerId())) {
            operationFailure(operationCallback, -3, "华游 serverId 只能是非零数字");
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = new JointApiClient(config).reportRole(channelUid, roleInfo);
                    // The role is handed to the SDK only after the API report succeeds; a failed
                    // report leaves the SDK's role untouched.
                    final RoleInfo channelRole = buildChannelRole(roleInfo);
                    // setRoleInfo is posted before operationSuccess on the same looper, so the SDK
                    // already has the role when the caller hears of success.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            WsdkManger manager = sdkManager;
                            if (manager != null) {
                                manager.setRoleInfo(channelRole);
                            }
                        }
                    });
                    operationSuccess(operationCallback, result);
                } catch (JointApiClient.ApiException e) {
                    operationFailure(operationCallback, e.code, e.getMessage());
                } catch (Exception e) {
                    operationFailure(operationCallback, -5, message(e));
                }
            }
        });
    }

    /**
     * Validates on the caller's thread: missing arguments, a missing app key or a bad server id
     * give -3, no login gives -4, and a payment already running gives -6. The executor then
     * prechecks the amount, creates the channel order, builds the signed PayInfor and opens the
     * SDK payment on the main thread.
     */
    public void pay(final Activity activity, final YMRoleInfo roleInfo, final YMPayInfo payInfo, final YMHuaYouOperationCallback operationCallback) {
        if (activity == null || roleInfo == null || payInfo == null) {
            operationFailure(operationCallback, -3, "支付参数不完整");
            return;
        }
        if (TextUtils.isEmpty(channelUid)) {
            operationFailure(operationCallback, -4, "请先完成华游登录");
            return;
        }
        if (TextUtils.isEmpty(config.getAppKey())) {
            operationFailure(operationCallback, -3, "缺少华游支付签名参数 Wsdk_Key");
            return;
        }
        if (!isNumericId(roleInfo.getServerId())) {
            operationFailure(operationCallback, -3, "华游 serverId 只能是非零数字");
            return;
        }
        // Atomic test-and-set, so two quick taps cannot both pass. Every later path that does not
        // reach the SDK's pay listener must set it back to false.
        if (!paying.compareAndSet(false, true)) {
            operationFailure(operationCallback, -6, "支付正在处理中，请勿重复提交");
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JointApiClient client = new JointApiClient(config);
                    // Normalized once and reused for the precheck, the order fields and the
                    // signature, so all three see the same string; for example, "6" becomes
                    // "6.00".
                    String amount = normalizeAmount(payInfo.getPayable());
                    // A false precheck releases the guard and returns -8 without creating an
                    // order.
                    if (!client.precheck(amount)) {
                        paying.set(false);
                        operationFailure(operationCallback, -8, "预付金不足，无法发起支付");
                        return;
                    }
                    final String channelOrderId = client.createOrder(channelUid, roleInfo, payInfo);
                    final PayInfor payInfor = buildChannelPay(roleInfo, payInfo, amount, channelOrderId);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The paying Activity becomes the current one, so later login,
                                // exit and lifecycle forwarding target it.
                                YMHuaYouSdkManager.this.activity = activity;
                                WsdkManger manager = sdkManager;
                                if (manager == null) {
                                    throw new IllegalStateException("华游 SDK 未初始化");
                                }
                                manager.pay(activity, payInfor);
                            } catch (Exception e) {
                                paying.set(false);
                                callback.onRechargeFailure(-5, message(e));
                            }
                        }
                    });
                    YMSdkLogger.w("华游支付：游戏订单=" + payInfor.getCpOrderID() + "，联运订单=" + channelOrderId + "，金额=" + amount);
                    // Success here means the channel order exists and the SDK payment has been
                    // posted; the real payment outcome arrives later through the pay listener's
                    // recharge callbacks.
                    operationSuccess(operationCallback, channelOrderId);
                } catch (JointApiClient.ApiException e) {
                    paying.set(false);
                    operationFailure(operationCallback, e.code, e.getMessage());
                } catch (Exception e) {
                    paying.set(false);
                    operationFailure(operationCallback, -5, message(e));
                }
            }
        });
    }

    /**
     * Registers at most once; the check outside the lock is a fast path, and the check inside it
     * settles races. Start, resume, pause, stop and destroy events are forwarded to the SDK only
     * for the currently stored Activity.
     */
    public void registerActivityLifecycle(Application application) {
        if (application == null || lifecycleRegistered) {
            return;
        }
        synchronized (this) {
            if (lifecycleRegistered) {
                return;
            }
            lifecycleRegistered = true;
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    WsdkManger manager = currentManager(activity);
                    if (manager != null) {
                        manager.onStart(activity);
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    WsdkManger manager = currentManager(activity);
                    if (manager != null) {
                        manager.onResume(activity);
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    WsdkManger manager = currentManager(activity);
                    if (manager != null) {
                        manager.onPause(activity);
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    WsdkManger manager = currentManager(activity);
                    if (manager != null) {
                        manager.onStop(activity);
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    WsdkManger manager = currentManager(activity);
                    if (manager != null) {
                        manager.onDestroy(activity);
                    }
                    // Dropping both references lets a later onCreate for a new Activity forward
                    // the SDK's onCreate again.
                    if (isCurrentActivity(activity)) {
                        YMHuaYouSdkManager.this.activity = null;
                        createdActivity = null;
                    }
                }
            });
        }
    }

    /**
     * Installs every SDK listener; each one updates the shared state and turns the SDK event into
     * the matching YMHuaYouCallback call. It is called for each new SDK instance and again before
     * each init call.
     */
    private void configureListeners(WsdkManger manager) {
        if (manager == null) {
            return;
        }
        manager.setInitLinstener(new WsdkManger.InitLinstener() {
            @Override
            public void onSuccess() {
                initializing = false;
                initialized = true;
                callback.onInitSuccess();
                // Replays a login that was requested while the SDK was still initializing.
                runPendingLogin();
            }

            @Override
            public void onFailed() {
                initializing = false;
                initialized = false;
                loginAfterInit = false;
                callback.onInitFailure();
            }
        });
        manager.setLoginLinstener(new WsdkManger.LoginLinstener() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                // Plain login and account switch both go through handleChannelLogin; the switch
                // also announces onChangeAccount.
                handleChannelLogin(userInfo, false);
            }

            @Override
            public void onFailed(String message) {
                callback.onLoginFailure(-1, value(message, "华游登录失败"));
            }
        });
        manager.setPayLinstener(new WsdkManger.PayLinstener() {
            @Override
            public void onSuccess(String message) {
                // Every pay outcome releases the guard so the next pay can start; failure is
                // reported with -1 and cancel with -2.
                paying.set(false);
                callback.onRechargeSuccess(value(message, ""));
            }

            @Override
            public void onFailed(String message) {
                paying.set(false);
                callback.onRechargeFailure(-1, "华游支付失败：" + value(message, ""));
            }

            @Override
            public void onCancel(String message) {
                paying.set(false);
                callback.onRechargeFailure(-2, "用户取消支付：" + value(message, ""));
            }
        });
        manager.setLoginOutLinstener(new WsdkManger.LoginOutLinstener() {
            @Override
            public void onSuccess() {
                // After a changeAccount, the logout is followed by onChangeAccount and a new
                // login. The flag is cleared first so that login cannot trigger another switch.
                clearChannelLogin();
                callback.onLogout();
                if (switchAfterLogout) {
                    switchAfterLogout = false;
                    callback.onChangeAccount();
                    login();
                }
            }

            @Override
            public void onFailed() {
                // A failed SDK logout keeps the login state and abandons any pending account
                // switch.
                switchAfterLogout = false;
                YMSdkLogger.w("华游登出失败");
            }
        });
        manager.setSwitchUserLinstener(new WsdkManger.SwitchUserLinstener() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                handleChannelLogin(userInfo, true);
            }

            @Override
            public void onFailed() {
                callback.onLoginFailure(-1, "华游切换账号失败");
            }
        });
        manager.setExitLinstener(new WsdkManger.ExitLinstener() {
            @Override
            public void onSuccess() {
                callback.onExitApp();
            }

            @Override
            public void onFailed() {
                YMSdkLogger.w("华游退出确认失败");
            }
        });
    }

    /**
     * Clears the flag before calling login, so a login that has to wait for init again can set it
     * anew.
     */
    private void runPendingLogin() {
        if (loginAfterInit) {
            loginAfterInit = false;
            login();
        }
    }

    /**
     * Creates the SDK instance only once and wires its listeners at that moment. If getInstance
     * throws, the error is logged and null is returned, so callers must handle null.
     */
    private WsdkManger ensureSdkManager(Activity context) {
        if (sdkManager == null && context != null) {
            try {
                sdkManager = WsdkManger.getInstance(context);
                configureListeners(sdkManager);
            } catch (Exception e) {
                YMSdkLogger.e("华游 getInstance 异常：" + message(e));
            }
        }
        return sdkManager;
    }

    /**
     * Returns the SDK only for the stored Activity, so lifecycle events from other screens are not
     * forwarded.
     */
    private WsdkManger currentManager(Activity targetActivity) {
        return isCurrentActivity(targetActivity) ? sdkManager : null;
    }

    private boolean isCurrentActivity(Activity targetActivity) {
        return targetActivity != null && targetActivity == activity;
    }

    /**
     * A result without a username fails with -1 at once. Otherwise it takes a new generation
     * number and registers the user on the executor. Back on the main thread, it stores uid and
     * token and reports success only if no newer login or logout happened meanwhile. The username
     * is passed both as the user id and as the third argument.
     */
    private void handleChannelLogin(UserInfo userInfo, boolean switchUser) {
        if (userInfo == null || TextUtils.isEmpty(userInfo.getUsername())) {
            callback.onLoginFailure(-1, "华游登录结果为空");
            return;
        }
        final String username = userInfo.getUsername();
        final String token = value(userInfo.getToken(), "");
        // Example: logins A then B get generations 1 and 2. If A's registration finishes last, its
        // post sees loginGeneration 2 and is dropped.
        final int generation = ++loginGeneration;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    new JointApiClient(config).reportUser(username);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A newer login or a logout has superseded this one
                            if (generation != loginGeneration) {
                                return;
                            }
                            channelUid = username;
                            channelToken = token;
                            if (switchUser) {
                                callback.onChangeAccount();
                            }
                            callback.onLoginSuccess(username, token, username);
                        }
                    });
                } catch (JointApiClient.ApiException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Failures are suppressed too when superseded, so a stale failure
                            // cannot follow a newer success.
                            if (generation == loginGeneration) {
                                callback.onLoginFailure(e.code, e.getMessage());
                            }
                        }
                    });
                } catch (Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (generation == loginGeneration) {
                                callback.onLoginFailure(-6, "创建联运用户异常：" + message(e));
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Bumping the generation makes any login registration still in flight discard its result
     * instead of logging the user back in.
     */
    private void clearChannelLogin() {
        loginGeneration++;
        channelUid = "";
        channelToken = "";
    }

    /**
     * Empty fields get placeholders: "0" for numeric values, "unknown" for names, and empty
     * strings for party, profession and friend data. The server id is passed as is, because
     * callers have already checked it is a non-zero number.
     */
    private RoleInfo buildChannelRole(YMRoleInfo role) {
        RoleInfo info = new RoleInfo();
        info.setRoleId(value(role.getRoleId(), "0"));
        info.setRoleName(value(role.getRoleName(), "unknown"));
        info.setRoleLevel(value(role.getRoleLevel(), "0"));
        info.setGameRoleBalance(value(role.getRoleBalance(), "0"));
        info.setGameRolePower(value(role.getRolePower(), "0"));
        info.setGameRoleGender(value(role.getRoleGender(), "0"));
        info.setVipLevel(value(role.getVipLevel(), "0"));
        info.setPartyId(value(role.getPartyRoleId(), ""));
        info.setPartyName(value(role.getPartyName(), ""));
        info.setPartyRoleId(value(role.getPartyRoleId(), ""));
        info.setPartyRoleName(value(role.getPartyName(), ""));
        info.setProfessionId(value(role.getProfessionId(), ""));
        info.setProfession(value(role.getProfession(), ""));
        info.setFriendlist(value(role.getFriendList(), ""));
        info.setServerId(role.getServerId());
        info.setServerName(value(role.getServerName(), "unknown"));
        info.setRoleCreateTime("");
        return info;
    }

    /**
     * Throws if amount is not a valid decimal or the digest cannot be computed. Role fields take
     * precedence over payment fields; for example, the role id comes from the role, then the
     * payment, then "0". The channel order id travels in the extras field, and the count is always
     * one at the full amount.
     */
    final PayInfor buildChannelPay(YMRoleInfo role, YMPayInfo pay, String amount, String channelOrderId) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        String roleId = value(role.getRoleId(), value(pay.getRoleId(), "0"));
        String orderId = value(pay.getOrderId(), "");
        PayInfor payInfor = new PayInfor();
        payInfor.setAmount(amount);
        payInfor.setCount(1);
        payInfor.setPrice(new BigDecimal(amount).doubleValue());
        payInfor.setCpOrderID(orderId);
        payInfor.setExtrasParams(value(channelOrderId, ""));
        payInfor.setGameRoleBalance(value(role.getRoleBalance(), "0"));
        payInfor.setGoodsdesc(value(pay.getItemName(), "商品"));
        payInfor.setGoodsID(value(pay.getItemId(), pay.getItemName()));
        payInfor.setGoodsName(value(pay.getItemName(), "商品"));
        payInfor.setPartyName(value(role.getPartyName(), ""));
        payInfor.setRoleId(roleId);
        payInfor.setRoleName(value(role.getRoleName(), value(pay.getRoleName(), "unknown")));
        payInfor.setServerId(role.getServerId());
        payInfor.setServerName(value(role.getServerName(), value(pay.getServerName(), "unknown")));
        payInfor.setUserLevel(value(role.getRoleLevel(), "0"));
        payInfor.setVipLevel(value(role.getVipLevel(), "0"));
        // Signature: md5 of uid#roleId#orderId#amount#appKey
        payInfor.setSign(md5(channelUid + "#" + roleId + "#" + orderId + "#" + amount + "#" + config.getAppKey()));
        return payInfor;
    }

    /**
     * Init and setup failures are delivered through the login failure callback, since the callback
     * offers no separate error path.
     */
    private void notifyFailure(int code, String message) {
        callback.onLoginFailure(code, message);
    }

    /**
     * A null operation callback drops the result. Otherwise delivery is always posted to the main
     * looper, even from the main thread, so the callback never runs inside the caller's stack.
     */
    final void operationFailure(final YMHuaYouOperationCallback operationCallback, final int code, final String message) {
        if (operationCallback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    operationCallback.onFailure(code, message);
                }
            });
        }
    }

    final void operationSuccess(final YMHuaYouOperationCallback operationCallback, final String result) {
        if (operationCallback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    operationCallback.onSuccess(result);
                }
            });
        }
    }

    /**
     * Only the exact string "0" counts as zero: "101" passes, while "" and "1a" fail.
     * Character.isDigit also accepts digits from scripts other than ASCII 0-9.
     */
    private static boolean isNumericId(String value) {
        if (TextUtils.isEmpty(value) || "0".equals(value)) {
            return false;
        }
        for (int i = 0; i < value.length(); i++) {
            if (!Character.isDigit(value.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Rounds to two decimals, half up, and prints without an exponent: "12.345" becomes "12.35"
     * and "6" becomes "6.00". A null or non-numeric input throws, which pay reports as code -5.
     */
    static String normalizeAmount(String payable) {
        return new BigDecimal(payable).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    private static String md5(String value) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // Digests the UTF-8 bytes. Each byte is masked to 0–255 and printed as two lowercase hex
        // digits, so byte -1 becomes "ff" and the result is 32 characters long.
        byte[] bytes = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(String.format(Locale.US, "%02x", b & 0xFF));
        }
        return builder.toString();
    }

    /**
     * Null and empty both count as missing, so an empty string from a getter also takes the
     * fallback.
     */
    private static String value(String value, String fallback) {
        return TextUtils.isEmpty(value) ? fallback : value;
    }

    private void logSdkParams() {
        YMSdkLogger.d(String.format(Locale.US, "华游参数 gameId=%s channel=%s debug=%s",
                config.getGameId(), config.getAgent(), config.getDebug()));
    }
}
