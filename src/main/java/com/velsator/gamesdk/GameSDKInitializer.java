package com.velsator.gamesdk;

import android.app.Activity;

import com.velsator.gamesdk.callback.MCallback;
import com.velsator.gamesdk.pay.YMPayInfo;
import com.velsator.gamesdk.role.YMRoleInfo;

/**
 * Holds the YMGameAPP built by GameAPP.build(). The floating-window and login calls return this
 * for chaining.
 */
public class GameSDKInitializer {
    private final YMGameAPP ymGameAPP;

    public GameSDKInitializer(YMGameAPP yMGameAPP) {
        this.ymGameAPP = yMGameAPP;
    }

    /**
     * Ignores both outcomes, so a payment made with it reports nothing back to the caller. Each
     * call creates a new instance.
     */
    public static YMGameSdkCallback emptyPayCallback() {
        return new YMGameSdkCallback() {
            public void onFailure(int i, String str) {
            }

            public void onSuccess(String str) {
            }
        };
    }

    /**
     * Either argument may be null. The matching YMPayInfo fields are then left at YMPayInfo's own
     * defaults, not set to "". Only four role fields are copied.
     */
    public static YMPayInfo toYmPayInfo(GameRoleBean gameRoleBean, GameOrderInfo gameOrderInfo) {
        YMPayInfo yMPayInfo = new YMPayInfo();
        if (gameOrderInfo != null) {
            yMPayInfo.setOrderId(gameOrderInfo.getOrderID())
                    .setItemId(gameOrderInfo.getItemId())
                    .setItemName(gameOrderInfo.getItemName())
                    .setPayable(gameOrderInfo.getPayable());
        }
        if (gameRoleBean != null) {
            yMPayInfo.setRoleId(gameRoleBean.getRoleId())
                    .setRoleName(gameRoleBean.getRoleName())
                    .setServerId(gameRoleBean.getServerId())
                    .setServerName(gameRoleBean.getServerName());
        }
        return yMPayInfo;
    }

    public static YMRoleInfo toYmRoleInfo(GameRoleBean gameRoleBean) {
        YMRoleInfo yMRoleInfo = new YMRoleInfo();
        // A null bean gives an empty YMRoleInfo instead of throwing, so the report call still goes
        // ahead.
        if (gameRoleBean == null) {
            return yMRoleInfo;
        }
        return yMRoleInfo.setRoleId(gameRoleBean.getRoleId())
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
     * Each event is passed through unchanged. Every handler checks for null, so a null mCallback
     * lets login run with its results dropped.
     */
    public GameSDKInitializer showLogin(Activity activity, final MCallback mCallback) {
        this.ymGameAPP.login(activity, new YMMCallback() {
            public void onDataUploadFailure(int i, String str) {
                if (mCallback != null) {
                    mCallback.onDataUploadFailure(i, str);
                }
            }

            public void onDataUploadSuccess(String str) {
                if (mCallback != null) {
                    mCallback.onDataUploadSuccess(str);
                }
            }

            public void onLoginCancel() {
                if (mCallback != null) {
                    mCallback.onLoginCancel();
                }
            }

            public void onLoginFailure(int i, String str) {
                if (mCallback != null) {
                    mCallback.onLoginFailure(i, str);
                }
            }

            public void onLoginSuccess(String str, String str2, String str3) {
                if (mCallback != null) {
                    mCallback.onLoginSuccess(str, str2, str3);
                }
            }

            public void onRegisterSuccess(String str) {
                if (mCallback != null) {
                    mCallback.onRegisterSuccess(str);
                }
            }
        });
        return this;
    }
}
