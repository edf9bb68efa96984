/*
 * Payment entry point: checks the activity, the pay info, the callback, then a non-empty session
 * token and a base URL, in that order. The first problem is reported through onFailure with codes
 * -1 to -4. Otherwise it puts the pay info and callback into PaySdkHolder's static fields and
 * calls PaymentOverlay.show.
 */
package com.velsator.gamesdk.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.velsator.gamesdk.YMGameSdkCallback;
import com.velsator.gamesdk.internal.YMSdkSession;
import com.velsator.gamesdk.util.YMSdkLogger;
import com.cydator.pay.PaySdkHolder;
import com.cydator.pay.PaymentOverlay;

/**
 * 支付管理器：校验参数后写入 PaySdkHolder 并调用 PaymentOverlay.show 启动支付。
 */
public final class YMPayManager {
    private static volatile YMPayManager sInstance;

    private YMPayManager() {
    }

    public static YMPayManager getInstance() {
        if (sInstance == null) {
            synchronized (YMPayManager.class) {
                if (sInstance == null) {
                    sInstance = new YMPayManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * The activity and pay-info checks run before the callback check, so they report through
     * notifyFailure, which skips a null callback. Only after them does a null callback stop the
     * call, with just a log line.
     */
    public void startPay(Activity activity, YMPayInfo payInfo, YMGameSdkCallback callback) {
        if (activity == null) {
            notifyFailure(callback, -1, "Activity 为空");
            return;
        }

        if (payInfo == null) {
            notifyFailure(callback, -2, "支付参数为空");
            return;
        }

        if (callback == null) {
            YMSdkLogger.w("启动支付失败：回调为空");
            return;
        }

        // The token is the one the login dialog stores on success; while it is empty, payment is
        // refused with -3.
        YMSdkSession session = YMSdkSession.getInstance(activity);
        if (TextUtils.isEmpty(session.getToken())) {
            notifyFailure(callback, -3, "请先登录后再支付");
            return;
        }

        if (TextUtils.isEmpty(session.getBaseUrl())) {
            notifyFailure(callback, -4, "未在 AndroidManifest.xml 中配置 base_url");
            return;
        }

        // Both static fields are overwritten on every call, so a second payment started before the
        // first one ends replaces the earlier info and callback.
        PaySdkHolder.payInfo = payInfo;
        PaySdkHolder.callback = callback;
        PaymentOverlay.show(activity);
    }

    private void notifyFailure(YMGameSdkCallback callback, int errorCode, String msg) {
        if (callback != null) {
            callback.onFailure(errorCode, msg);
        }
    }
}
