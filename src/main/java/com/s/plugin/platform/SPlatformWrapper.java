/*
 * Connects the game SDK to the PlatformBase contract. initSdk builds the SDK object on the main
 * thread; login, exit, pay and role reporting each post their SDK call to the main looper and pass
 * results back through the base class's notify methods. The sdk field stays null until a build
 * succeeds, so each entry point checks it first and then retries init, reports failure, or skips
 * the call. Logout either calls logoutDirect or, when account switching is on, clears both
 * sessions and starts login again half a second later. A level change or role update sends the
 * role to the SDK.
 */
package com.s.plugin.platform;

import android.os.Handler;
import android.os.Looper;

import com.velsator.gamesdk.YMGameAPP;
import com.velsator.gamesdk.YMGameSdkCallback;
import com.velsator.gamesdk.YMMCallback;
import com.velsator.gamesdk.pay.YMPayInfo;
import com.velsator.gamesdk.role.YMRoleInfo;
import com.s.plugin.platform.base.PlatformBase;
import com.s.plugin.platform.entity.OrderInfo;
import com.s.plugin.platform.entity.PlatformResult;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public final class SPlatformWrapper extends PlatformBase {

    /**
     * Set only by a successful build in initSdk; it is null before that and after a failed build.
     */
    private YMGameAPP sdk;
    /**
     * Comes from the config key "is_switch_account", default "1"; only the exact value "1" turns
     * on the clear-and-relogin path in logout.
     */
    private String switchAccount;

    // ── Overrides ───────────────────────────────────────

    @Override
    public String getChannelName() {
        return "yimoxingchen";
    }

    @Override
    public String getVersion() {
        return "1.3.0";
    }

    @Override
    protected void resetState() {
        setState(2);
    }

    // ── Init ────────────────────────────────────────────

    @Override
    protected void initSdk() {
        // Returns early once a build is under way or done; a failed build lets the next call try again.
        if (initStarted) {
            return;
        }
        initStarted = true;

        // Read at once, before the build is posted, so logout can use it while the build is still
        // pending or after it fails.
        switchAccount = config.optString("is_switch_account", "1");

        // The builder takes the activity and creates a floating window, so the whole chain runs on
        // the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    sdk = YMGameAPP.with(getActivity())
                            .appId(appId)
                            .init(getActivity())
                            .createFloatingWindow(getActivity())
                            .build();

                    onSdkReady();
                } catch (Throwable t) {
                    final String msg = t.getMessage() != null ? t.getMessage() : t.toString();
                    // Clearing the flag lets a later initSdk call, for example from login, try the
                    // build again.
                    initStarted = false;
                    notifyInitFailed(PlatformResult.initError(msg));
                }
            }
        });
    }

    // ── Login ───────────────────────────────────────────

    @Override
    public void login() {
        super.login();
        loginStarted = true;

        // With loginEnabled false, login only starts init and sends no login result.
        if (!loginEnabled) {
            initSdk();
            return;
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // If the build has not finished, this login attempt becomes an init attempt
                // instead, and no login result is sent. initSdk returns at once while a build is
                // pending.
                if (sdk == null) {
                    initSdk();
                    return;
                }
                sdk.login(getActivity(), new YMMCallback() {
                    @Override
                    public void onLoginFailure(int code, String error) {
                        // Only the error text reaches the result; the failure code is dropped.
                        notifyLogin(PlatformResult.fail(error));
                    }

                    // Data-upload and register callbacks send no notification.
                    @Override
                    public void onDataUploadSuccess(String msg) {
                    }

                    @Override
                    public void onLoginSuccess(String extend, String accessToken, String uid) {
                        // The SDK values are mapped to these keys: extend to user_id, accessToken
                        // to token, uid to username.
                        Map<String, String> data = new HashMap<>();
                        data.put("user_id", extend);
                        data.put("token", accessToken);
                        data.put("username", uid);
                        notifyLogin(data);
                    }

                    @Override
                    public void onDataUploadFailure(int code, String error) {
                    }

                    @Override
                    public void onLoginCancel() {
                        notifyLogin(PlatformResult.cancel());
                    }

                    @Override
                    public void onRegisterSuccess(String extend) {
                    }
                });
            }
        });
    }

    // ── Lifecycle ───────────────────────────────────────

    @Override
    public void onLevelChanged(int newLevel) {
        super.onLevelChanged(newLevel);
        // Re-reports the role so the SDK sees the new level. reportRole returns without doing
        // anything if sdk, roleInfo or session is missing.
        reportRole();
    }

    @Override
    protected void onDestroy() {
        // The floating window exists only after a successful build.
        if (sdk != null) {
            sdk.destroyFloatingWindow();
        }
        super.onDestroy();
    }

    // ── Logout ──────────────────────────────────────────

    @Override
    public void logout() {
        super.logout();

        // Any value other than "1" uses logoutDirect and skips the re-login.
        if (!"1".equals(switchAccount)) {
            logoutDirect();
            return;
        }

        if (sdk != null) {
            // Both the SDK's stored login and the base session are cleared before the new login is
            // scheduled.
            sdk.getSession().clearLoginInfo();
        }
        clearSession();

        // Re-open the login after the session has been cleared
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                login();
            }
        }, 500);
    }

    // ── Exit ─────────────────────────────────────────────

    @Override
    public void exit() {
        super.exit();
        // Without a built SDK, exit is reported as failed at once.
        if (sdk == null) {
            notifyExitFailed();
            return;
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sdk.exit(new YMGameSdkCallback() {
                    @Override
                    public void onSuccess(String message) {
                        notifyExitSuccess();
                    }

                    @Override
                    public void onFailure(int code, String error) {
                        notifyExitFailed();
                    }
                });
            }
        });
    }

    // ── Pay ─────────────────────────────────────────────

    @Override
    protected void pay(OrderInfo orderInfo) {
        if (sdk == null) {
            notifyPayFailed(PlatformResult.payError("SDK not initialized"));
            return;
        }

        DecimalFormat df = new DecimalFormat("0.00");
        // Unit price times count, formatted to two decimals: a price of 6.0 and a count of 3 give
        // "18.00".
        float amount = payRoleInfo.price * payRoleInfo.count;

        // The rebate falls back to "0" when extra is null or has no rebate key.
        String rebate = "0";
        if (orderInfo.extra != null) {
            rebate = orderInfo.extra.optString("rebate", "0");
        }

        // The payment data is built on the calling thread; only the SDK pay call is posted to the
        // main looper.
        final YMPayInfo payInfo = new YMPayInfo()
                .setOrderId(orderInfo.orderId)
                .setItemId(payRoleInfo.itemId)
                .setItemName(payRoleInfo.itemName)
                .setPayable(df.format(amount))
                .setRoleId(payRoleInfo.roleId)
                .setRoleName(payRoleInfo.roleName)
                .setServerId(payRoleInfo.serverId)
                .setServerName(payRoleInfo.serverName)
                .setRebate(rebate);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sdk.pay(getActivity(), payInfo, new YMGameSdkCallback() {
                    @Override
                    public void onSuccess(String message) {
                        notifyPaySuccess();
                    }

                    @Override
                    public void onFailure(int code, String error) {
                        notifyPayFailed(PlatformResult.payError(error));
                    }
                });
            }
        });
    }

    // ── Role data ───────────────────────────────────────

    @Override
    public void updateRole(Map<String, String> data) {
        super.updateRole(data);
        reportRole();
    }

    // ── Internal ────────────────────────────────────────

    private void reportRole() {
        // Reporting needs a built SDK, role data and a session; if any is missing it returns
        // without reporting.
        if (sdk == null || roleInfo == null || session == null) {
            return;
        }

        final YMRoleInfo role = new YMRoleInfo()
                .setRoleId(roleInfo.roleId)
                .setRoleName(roleInfo.roleName)
                .setRoleLevel(roleInfo.level + "")
                .setRoleBalance(new DecimalFormat("0.##").format(roleInfo.balance))
                .setRolePower("0")
                .setVipLevel(roleInfo.vipLevel + "")
                .setRoleGender("0")
                .setPartyRoleId("")
                .setPartyName(roleInfo.partyName != null ? roleInfo.partyName : "")
                .setProfessionId("")
                .setProfession("")
                .setFriendList("")
                .setServerId(roleInfo.serverId)
                .setServerName(roleInfo.serverName);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sdk.reportRole(role);
            }
        });
    }
}
