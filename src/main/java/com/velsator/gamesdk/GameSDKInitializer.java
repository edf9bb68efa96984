/*
 * Wraps a built YMGameAPP and offers chainable floating-window control and login. Static helpers
 * convert the public GameRoleBean and GameOrderInfo into the SDK's YMPayInfo and YMRoleInfo.
 * GameSDKManager combines those helpers with emptyPayCallback for its payment and role-report
 * entry points, and showLogin relays the SDK's login events to a caller's MCallback.
 */
package com.velsator.gamesdk;

import android.app.Activity;

import com.velsator.gamesdk.callback.MCallback;
import com.velsator.gamesdk.pay.YMPayInfo;
import com.velsator.gamesdk.role.YMRoleInfo;

public class GameSDKInitializer {
    /**
     * Fixed at construction; the window and login methods all dereference it, so passing null
     * makes them throw NullPointerException.
     */
    private final YMGameAPP ymGameAPP;

    public GameSDKInitializer(YMGameAPP ymGameAPP) {
        this.ymGameAPP = ymGameAPP;
    }

    /**
     * Returns a new callback whose methods ignore both success and failure, so a payment started
     * with it reports no result to the caller.
     */
    public static YMGameSdkCallback emptyPayCallback() {
        return new YMGameSdkCallback() {
            public void onFailure(int code, String message) {
            }

            public void onSuccess(String result) {
            }
        };
    }

    /**
     * Either argument may be null, and its fields are then left unset on the result. All four
     * order fields are copied, but from the role only id, name, server id and server name. With
     * both arguments null the result is a fresh, unfilled YMPayInfo.
     */
    public static YMPayInfo toYmPayInfo(GameRoleBean gameRoleBean, GameOrderInfo gameOrderInfo) {
        YMPayInfo payInfo = new YMPayInfo();
        if (gameOrderInfo != null) {
            payInfo.setOrderId(gameOrderInfo.getOrderID())
                    .setItemId(gameOrderInfo.getItemId())
                    .setItemName(gameOrderInfo.getItemName())
                    .setPayable(gameOrderInfo.getPayable());
        }
        if (gameRoleBean != null) {
            payInfo.setRoleId(gameRoleBean.getRoleId())
                    .setRoleName(gameRoleBean.getRoleName())
                    .setServerId(gameRoleBean.getServerId())
                    .setServerName(gameRoleBean.getServerName());
        }
        return payInfo;
    }

    public static YMRoleInfo toYmRoleInfo(GameRoleBean gameRoleBean) {
        YMRoleInfo roleInfo = new YMRoleInfo();
        // A null bean yields an unfilled YMRoleInfo rather than null, so callers can pass the
        // result on without a null check.
        if (gameRoleBean == null) {
            return roleInfo;
        }
        // Copies all fourteen role fields one to one.
        return roleInfo.setRoleId(gameRoleBean.getRoleId())
                .setRoleBalance(gameRoleBean.getRoleBalance())
                .setRolePower(gameRoleBean.getRolePower())
                .setVipLevel(gameRoleBean.getVipLevel())
                .setRoleGender(gameRoleBean.getRoleGender())
                .setPartyRoleId(gameRoleBean.getPartyRoleId())
                .setPartyName(gameRoleBean.getPartyName())
                .setProfessionId(gameRoleBean.getProfessionId())
                .setProfession(gameRoleBean.getProfession())
                .setFriendList(gameRoleBean.getFriendList())
                .setServerId(gameRoleBean.getServerId())
                .setServerName(gameRoleBean.getServerName())
                .setRoleName(gameRoleBean.getRoleName())
                .setRoleLevel(gameRoleBean.getRoleLevel());
    }

    public GameSDKInitializer destroyFloatingWindow() {
        this.ymGameAPP.destroyFloatingWindow();
        return this;
    }

    public YMGameAPP getYmGameAPP() {
        return this.ymGameAPP;
    }

    public GameSDKInitializer hideFloatingWindow() {
        this.ymGameAPP.hideFloatingWindow();
        return this;
    }

    public GameSDKInitializer showFloatingWindow() {
        this.ymGameAPP.showFloatingWindow();
        return this;
    }

    /**
     * Each event is passed through unchanged. Every handler checks for null, so a null callback
     * lets login run with its results dropped.
     */
    public GameSDKInitializer showLogin(Activity activity, final MCallback callback) {
        // The anonymous adapter captures callback, which is why that parameter must be final or
        // effectively final.
        this.ymGameAPP.login(activity, new YMMCallback() {
            public void onDataUploadFailure(int code, String message) {
                if (callback != null) {
                    callback.onDataUploadFailure(code, message);
                }
            }

            public void onDataUploadSuccess(String message) {
                if (callback != null) {
                    callback.onDataUploadSuccess(message);
                }
            }

            public void onLoginCancel() {
                if (callback != null) {
                    callback.onLoginCancel();
                }
            }

            public void onLoginFailure(int code, String message) {
                if (callback != null) {
                    callback.onLoginFailure(code, message);
                }
            }

            public void onLoginSuccess(String gameUid, String loginToken, String extra) {
                if (callback != null) {
                    callback.onLoginSuccess(gameUid, loginToken, extra);
                }
            }

            public void onRegisterSuccess(String userId) {
                if (callback != null) {
                    callback.onRegisterSuccess(userId);
                }
            }
        });
        return this;
    }
}
