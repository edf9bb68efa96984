/*
 * Gives channel platforms their shared state and the link to SYSDKPlatform. start keeps the
 * activity and calls initSdk, which the subclass ends with onSdkReady or notifyInitFailed. doPay
 * and updateRole turn the SDK's string maps into PayRoleInfo and RoleInfo, reading a bad or
 * missing number as 0. Every notify call passes an event code, a PlatformResult and optional data
 * to SYSDKPlatform.onPlatformResult.
 */
package com.s.plugin.platform.base;

import android.app.Activity;

import com.s.core.plugin.platform.PlatformPlugin;
import com.s.plugin.platform.entity.OrderInfo;
import com.s.plugin.platform.entity.PlatformResult;
import com.sy.framework.platform.SYSDKPlatform;

import org.json.JSONObject;

import java.util.Map;

/**
 * What every channel platform shares: its config from the settings, the init and login flags,
 * the session, the role and the order being paid, and the notify calls that hand results to
 * SYSDKPlatform. A platform writes initSdk, login, logout, exit and pay.
 */
public abstract class PlatformBase implements PlatformPlugin {

    /** The order's role and item, from SYSDKPlatform.doPay's params. */
    public static final class PayRoleInfo {
        /**
         * Parsed from productPrice: "6.00" gives 6.0, and a missing value gives 0.
         */
        public float price;
        public int count;
        public String itemId;
        public String itemName;
        public String roleId;
        public String roleName;
        public String serverId;
        public String serverName;
    }

    /** The game's role, from the last updateRole. */
    public static final class RoleInfo {
        public String roleId;
        public String roleName;
        public int level;
        public double balance;
        public int vipLevel;
        public String partyName;
        public String serverId;
        public String serverName;
    }

    protected JSONObject config = new JSONObject();
    /** The channel's app id from the config ("appId"); empty when the channel SDK has its own. */
    protected String appId = "";
    /**
     * onDestroy resets all three flags; of them, only loginStarted is read here, in onSdkReady.
     */
    protected boolean initStarted;
    protected boolean loginEnabled;
    protected boolean loginStarted;
    protected PayRoleInfo payRoleInfo;
    protected RoleInfo roleInfo;
    /** The login data of the signed-in user, null when signed out. */
    protected Map<String, String> session;
    private Activity activity;
    private int state;

    public abstract String getChannelName();

    public abstract String getVersion();

    /** Builds the channel SDK; ends in onSdkReady or notifyInitFailed. */
    protected abstract void initSdk();

    protected abstract void pay(OrderInfo orderInfo);

    @Override
    public void setConfig(JSONObject config) {
        this.config = config;
        appId = config.optString("appId");
    }

    @Override
    public String getPlatformId() {
        // platformId is read on every call, so a new config takes effect at once.
        return config.optString("platformId");
    }

    @Override
    public void start(Activity activity) {
        this.activity = activity;
        // initSdk runs on every start; because onDestroy clears the flags, a start after stop
        // begins from scratch.
        initSdk();
    }

    @Override
    public void stop() {
        onDestroy();
    }

    @Override
    public void login() {
    }

    @Override
    public void logout() {
    }

    @Override
    public void exit() {
    }

    /** Keeps the order's role and item in payRoleInfo and pays the game's order (extendInfo). */
    @Override
    public void doPay(Map<String, String> params) {
        PayRoleInfo info = new PayRoleInfo();
        // Values go through number(): productCount "2" gives 2, "2.9" gives 2 after the cast, and
        // a missing or bad value gives 0.
        info.price = (float) number(params.get("productPrice"));
        info.count = (int) number(params.get("productCount"));
        info.itemId = params.get("productId");
        info.itemName = params.get("productName");
        info.roleId = params.get("roleId");
        info.roleName = params.get("roleName");
        info.serverId = params.get("zoneId");
        info.serverName = params.get("zoneName");
        payRoleInfo = info;
        // OrderInfo receives the game's extendInfo and all the params as a JSON object.
        pay(new OrderInfo(params.get("extendInfo"), new JSONObject(params)));
    }

    @Override
    public void updateRole(Map<String, String> data) {
        RoleInfo info = new RoleInfo();
        info.roleId = data.get("roleId");
        info.roleName = data.get("roleName");
        info.serverId = data.get("zoneId");
        info.serverName = data.get("zoneName");
        info.partyName = data.get("partyName");
        // A roleLevel of "12" gives 12; level and vipLevel are truncated toward zero.
        info.level = (int) number(data.get("roleLevel"));
        info.vipLevel = (int) number(data.get("roleVipLevel"));
        info.balance = number(data.get("balance"));
        roleInfo = info;
    }

    @Override
    public void onLevelChanged(int newLevel) {
        // Before the first updateRole there is no role, so level changes are dropped.
        if (roleInfo != null) {
            roleInfo.level = newLevel;
        }
    }

    @Override
    public void onRoleNameChanged(String newName) {
        if (roleInfo != null) {
            roleInfo.roleName = newName;
        }
    }

    /** A platform with no store does nothing. */
    @Override
    public void showSuperStore(int storeId) {
    }

    /** Called on stop: a later start builds the SDK again. */
    protected void onDestroy() {
        // Only the flags are cleared; the session, role and order are kept.
        initStarted = false;
        loginEnabled = false;
        loginStarted = false;
    }

    /** Sets the platform's logged-out state when the session is cleared. */
    protected void resetState() {
    }

    protected void setState(int state) {
        this.state = state;
    }

    protected Activity getActivity() {
        return activity;
    }

    /** The SDK is built: login is enabled, init is reported, and a login asked for meanwhile runs. */
    protected void onSdkReady() {
        loginEnabled = true;
        report(INIT, PlatformResult.success(), null);
        // loginStarted is true here when a login was requested before the SDK was ready, so login
        // is called again now that loginEnabled is true.
        if (loginStarted) {
            login();
        }
    }

    protected void notifyInitFailed(PlatformResult result) {
        report(INIT, result, null);
    }

    /** A login with the user's data: it becomes the session. */
    protected void notifyLogin(Map<String, String> data) {
        // Clearing loginStarted keeps a later onSdkReady from starting the login again.
        loginStarted = false;
        session = data;
        report(LOGIN, PlatformResult.success(), data);
    }

    protected void notifyLogin(PlatformResult result) {
        loginStarted = false;
        report(LOGIN, result, null);
    }

    /** Ends the session without opening the login again. */
    protected void logoutDirect() {
        loginStarted = false;
        clearSession();
    }

    /** Ends the session and reports the user logged out. */
    protected void clearSession() {
        session = null;
        // resetState runs after the session is gone and before the switch-account report, so the
        // platform is already logged out when the game hears of it.
        resetState();
        report(SWITCH_ACCOUNT, PlatformResult.success(), null);
    }

    protected void notifyExitSuccess() {
        report(EXIT, PlatformResult.success(), null);
    }

    protected void notifyExitFailed() {
        report(EXIT, PlatformResult.fail("exit failed"), null);
    }

    protected void notifyPaySuccess() {
        report(PAY, PlatformResult.success(), null);
    }

    protected void notifyPayFailed(PlatformResult result) {
        report(PAY, result, null);
    }

    private void report(int event, PlatformResult result, Map<String, String> data) {
        // The data is null for every event except a successful login.
        SYSDKPlatform.getInstance().onPlatformResult(event, result, data);
    }

    private static double number(String text) {
        try {
            // parseDouble accepts surrounding whitespace and forms such as "1e2"; null and
            // non-numbers give 0.
            return Double.parseDouble(text);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }
}
