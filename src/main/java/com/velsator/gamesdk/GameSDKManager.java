/*
 * Process-wide singleton that keeps the Activity bound by GameAPP.build(). Payment and role
 * reporting go through YMGameAPP.getInstance() using GameSDKInitializer's converters. Back presses
 * and permission results are passed on to YMHuaYouSdkManager.
 */
package com.velsator.gamesdk;

import android.app.Activity;

import com.velsator.gamesdk.huayou.YMHuaYouSdkManager;
import com.velsator.gamesdk.util.YMSdkLogger;

public final class GameSDKManager {
    private static final GameSDKManager INSTANCE = new GameSDKManager();
    /**
     * Null until bindActivity runs; a later bind replaces the earlier Activity.
     */
    private Activity currentActivity;

    private GameSDKManager() {
    }

    public static GameSDKManager getInstance() {
        return INSTANCE;
    }

    public void SdkShowHalfScreenPayment(GameRoleBean gameRoleBean, GameOrderInfo gameOrderInfo) {
        Activity activity = this.currentActivity;
        // Without a bound Activity the payment is skipped and only a warning is logged.
        if (activity == null) {
            YMSdkLogger.w("旧版支付调用失败：Activity 未绑定");
            return;
        }
        try {
            // Any exception is caught and logged, and the empty callback discards the result, so
            // the caller gets no outcome either way.
            YMGameAPP.getInstance().pay(activity, GameSDKInitializer.toYmPayInfo(gameRoleBean, gameOrderInfo), GameSDKInitializer.emptyPayCallback());
        } catch (Exception e) {
            YMSdkLogger.e("旧版支付调用异常：" + e.getMessage());
        }
    }

    public void SdkUploadGameRoleInfo(GameRoleBean gameRoleBean) {
        try {
            YMGameAPP.getInstance().reportRole(GameSDKInitializer.toYmRoleInfo(gameRoleBean));
        } catch (Exception e) {
            YMSdkLogger.e("旧版角色上报调用异常：" + e.getMessage());
        }
    }

    public void bindActivity(Activity activity) {
        this.currentActivity = activity;
    }

    public void onBackPressed() {
        YMHuaYouSdkManager.getInstance().onBackPressed();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        YMHuaYouSdkManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
