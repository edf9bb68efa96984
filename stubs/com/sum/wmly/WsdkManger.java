/*
 * One shared instance answers each call by posting to the main looper: init always succeeds, login
 * signs in the instance's one guest account with a fresh random token unless refuseLogins holds a
 * message, pay answers by the PayAnswer set through answerPayWith, and exit confirms through a
 * two-button dialog. Both hooks are read when login or pay is called, not when the answer runs.
 * The matching listener must be set first, since the posted answer calls it directly.
 */
package com.sum.wmly;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import com.sum.wmly.domain.PayInfor;
import com.sum.wmly.domain.RoleInfo;
import com.sum.wmly.domain.UserInfo;

import java.util.UUID;

/**
 * Stand-in for the HuaYou channel SDK's manager (the channel's own library can't be had here; its
 * sign-in and billing are not rebuilt). Answers come on the main thread as the SDK's would: init
 * succeeds, login signs in this run's guest account with a new token, logout succeeds, exit asks in
 * a plain dialog, and pay answers unpaid (cancelled) unless a test's own call sets it to pay.
 */
public class WsdkManger {
    public interface InitLinstener {
        void onSuccess();

        void onFailed();
    }

    public interface LoginLinstener {
        void onSuccess(UserInfo userInfo);

        void onFailed(String message);
    }

    public interface PayLinstener {
        void onSuccess(String message);

        void onFailed(String message);

        void onCancel(String message);
    }

    public interface LoginOutLinstener {
        void onSuccess();

        void onFailed();
    }

    public interface SwitchUserLinstener {
        void onSuccess(UserInfo userInfo);

        void onFailed();
    }

    public interface ExitLinstener {
        void onSuccess();

        void onFailed();
    }

    /** How the stand-in's billing answers a payment. */
    public enum PayAnswer { CANCELLED, FAILED, PAID }

    private static WsdkManger instance;
    private static volatile PayAnswer payAnswer = PayAnswer.CANCELLED;
    private static volatile String loginRefusal;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String guestAccount = "guest" + UUID.randomUUID().toString().substring(0, 8);
    private InitLinstener initLinstener;
    private LoginLinstener loginLinstener;
    private PayLinstener payLinstener;
    private LoginOutLinstener loginOutLinstener;
    private ExitLinstener exitLinstener;
    private RoleInfo roleInfo;

    public static synchronized WsdkManger getInstance(Activity activity) {
        if (instance == null) {
            instance = new WsdkManger();
        }
        return instance;
    }

    /** Test hook: what pay answers from now on (CANCELLED unless a test sets otherwise). */
    public static void answerPayWith(PayAnswer answer) {
        payAnswer = answer;
    }

    /** Test hook: a non-null message makes login fail with it, as a refused sign-in does. */
    public static void refuseLogins(String message) {
        loginRefusal = message;
    }

    public void init(Activity activity) {
        main.post(() -> initLinstener.onSuccess());
    }

    public void login(Activity activity) {
        String refusal = loginRefusal;
        main.post(() -> {
            if (refusal != null) {
                loginLinstener.onFailed(refusal);
            } else {
                loginLinstener.onSuccess(new UserInfo(guestAccount, UUID.randomUUID().toString()));
            }
        });
    }

    public void LoginOut(Activity activity) {
        main.post(() -> loginOutLinstener.onSuccess());
    }

    public void pay(Activity activity, PayInfor payInfor) {
        PayAnswer answer = payAnswer;
        main.post(() -> {
            if (answer == PayAnswer.PAID) {
                payLinstener.onSuccess(payInfor.getCpOrderID());
            } else if (answer == PayAnswer.FAILED) {
                payLinstener.onFailed("支付失败");
            } else {
                payLinstener.onCancel("支付取消");
            }
        });
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    /** Shows the channel's exit dialog; leaving confirms through the ExitLinstener. */
    public int showExitDialod(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("确定退出游戏吗？")
                .setPositiveButton("退出", (dialog, which) -> exitLinstener.onSuccess())
                .setNegativeButton("取消", null)
                .show();
        return 0;
    }

    public void setInitLinstener(InitLinstener listener) {
        initLinstener = listener;
    }

    public void setLoginLinstener(LoginLinstener listener) {
        loginLinstener = listener;
    }

    public void setPayLinstener(PayLinstener listener) {
        payLinstener = listener;
    }

    public void setLoginOutLinstener(LoginOutLinstener listener) {
        loginOutLinstener = listener;
    }

    /**
     * The switch-user listener is dropped, so no switch answer ever comes.
     */
    public void setSwitchUserLinstener(SwitchUserLinstener listener) {
    }

    public void setExitLinstener(ExitLinstener listener) {
        exitLinstener = listener;
    }

    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
