/*
 * A single eagerly created instance carries the game's requests out and the platform's results
 * back. Each request looks up the platform plugin anew through platform(). When no plugin is
 * found, that helper reports the request's failure action at once, or only logs for requests that
 * pass 0. Results come in through onPlatformResult and go out through callBack to the one
 * listener. That listener is held in a volatile field, so it can be set on one thread and read on
 * another. Results produced while no listener is set are dropped.
 */
package com.sy.framework.platform;

import com.s.core.common.SLog;
import com.s.core.plugin.PluginManager;
import com.s.core.plugin.platform.PlatformPlugin;
import com.s.plugin.platform.entity.PlatformResult;
import com.sy.framework.SYSDKListener;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's calls to the channel platform, routed to the PlatformPlugin that PluginManager
 * loaded, and the platform's results turned into SYSDKListener actions. With no platform
 * loaded, the calls that have a result fail at once.
 */
public final class SYSDKPlatform {

    private static final SYSDKPlatform sInstance = new SYSDKPlatform();
    /**
     * Null until setListener runs; callBack then drops every result. volatile makes a listener set
     * on one thread visible to results delivered on another.
     */
    private volatile SYSDKListener listener;

    public static SYSDKPlatform getInstance() {
        return sInstance;
    }

    public void setListener(SYSDKListener listener) {
        this.listener = listener;
    }

    public void doLogin() {
        // LOGIN doubles as the fail action, so with no platform the listener gets LOGIN + 1 with
        // code "1".
        PlatformPlugin platform = platform(PlatformPlugin.LOGIN);
        if (platform != null) {
            platform.login();
        }
    }

    public void doAccountSwitch() {
        PlatformPlugin platform = platform(PlatformPlugin.SWITCH_ACCOUNT);
        if (platform != null) {
            // An account switch is carried out as the platform's logout.
            platform.logout();
        }
    }

    /** params: productId, productName, productDesc, productPrice, productCount, productType, coinName, coinRate, extendInfo (the game's order), and the role's roleId, roleName, zoneId, zoneName, partyName, roleLevel, roleVipLevel, balance. */
    public void doPay(Map<String, String> params) {
        PlatformPlugin platform = platform(PlatformPlugin.PAY);
        if (platform != null) {
            platform.doPay(params);
        }
    }

    public void doExit() {
        PlatformPlugin platform = platform(PlatformPlugin.EXIT);
        if (platform != null) {
            platform.exit();
        }
    }

    public void setRoleInfo(Map<String, String> roleInfo) {
        // 0 means no fail action: with no platform these calls only log and tell the game nothing.
        PlatformPlugin platform = platform(0);
        if (platform != null) {
            platform.updateRole(roleInfo);
        }
    }

    public void onRoleLevelUpgrade(int level) {
        PlatformPlugin platform = platform(0);
        if (platform != null) {
            platform.onLevelChanged(level);
        }
    }

    public void onRoleNameUpdate(String name) {
        PlatformPlugin platform = platform(0);
        if (platform != null) {
            platform.onRoleNameChanged(name);
        }
    }

    public void doShowSuperStore(int storeId) {
        PlatformPlugin platform = platform(0);
        if (platform != null) {
            platform.showSuperStore(storeId);
        }
    }

    /**
     * A platform's result for one of PlatformPlugin's events, sent on as the event's action
     * (one more on failure). A login's data goes on as "token" and "userId" (the platform's
     * "user_id"), with "username"; a failure as its code and message.
     */
    public void onPlatformResult(int event, PlatformResult result, Map<String, String> data) {
        // Starts empty, so a success for any event other than login reaches the listener with no
        // keys.
        Map<String, String> out = new HashMap<>();
        if (!result.isSuccess()) {
            // On failure the data map is ignored and only "code" and "msg" go out.
            out = result.toMap();
        } else if (event == PlatformPlugin.LOGIN && data != null) {
            out.put("token", data.get("token"));
            out.put("userId", data.get("user_id"));
            out.put("username", data.get("username"));
        }
        // Failure is reported one action above the event. For example, an event of 7 that fails
        // goes out as 8.
        callBack(result.isSuccess() ? event : event + 1, out);
    }

    /** The loaded platform; without one, failAction (when not 0) fails at once. */
    private PlatformPlugin platform(int failAction) {
        PlatformPlugin platform = (PlatformPlugin) PluginManager.getInstance().getPlugin(PlatformPlugin.class);
        if (platform == null) {
            SLog.e("no platform plugin loaded");
            if (failAction != 0) {
                // The game sees code "1" (FAIL) and the message "no platform plugin" under the
                // failure action for the request.
                callBack(failAction + 1, PlatformResult.fail("no platform plugin").toMap());
            }
        }
        return platform;
    }

    private void callBack(int action, Map<String, String> result) {
        // Read once into a local, so a concurrent setListener(null) between the check and the call
        // cannot cause a NullPointerException.
        SYSDKListener l = listener;
        if (l != null) {
            l.onCallBack(action, result);
        }
    }
}
