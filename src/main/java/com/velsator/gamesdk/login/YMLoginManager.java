/*
 * Login entry point: checks the activity, the callback, then the session's app id and base URL,
 * and reports the first missing one through onLoginFailure with codes -1 to -3. Otherwise it
 * builds a LoginDialog and shows it, unless the dialog already finished while being built.
 */
package com.velsator.gamesdk.login;

import android.app.Activity;
import android.text.TextUtils;

import com.velsator.gamesdk.YMMCallback;
import com.velsator.gamesdk.internal.YMSdkSession;
import com.velsator.gamesdk.util.YMSdkLogger;
import com.cydator.login.LoginDialog;

/**
 * 登录管理器：SDK 登录入口。
 */
public final class YMLoginManager {
    private static volatile YMLoginManager sInstance;

    private YMLoginManager() {
    }

    /**
     * Lazily creates the one shared instance. The volatile field and the second null check inside
     * the lock stop two threads from each creating one.
     */
    public static YMLoginManager getInstance() {
        if (sInstance == null) {
            synchronized (YMLoginManager.class) {
                if (sInstance == null) {
                    sInstance = new YMLoginManager();
                }
            }
        }
        return sInstance;
    }

    public void startLogin(Activity activity, YMMCallback callback) {
        if (activity == null) {
            YMSdkLogger.w("启动登录失败：Activity 为空");
            if (callback != null) {
                callback.onLoginFailure(-1, "Activity 为空");
            }
            return;
        }

        // A null callback is only logged, because there is nowhere to send the failure.
        if (callback == null) {
            YMSdkLogger.w("启动登录失败：回调为空");
            return;
        }

        YMSdkSession session = YMSdkSession.getInstance(activity);
        if (TextUtils.isEmpty(session.getAppId())) {
            callback.onLoginFailure(-2, "未在 AndroidManifest.xml 中配置 AppID");
            return;
        }

        if (TextUtils.isEmpty(session.getBaseUrl())) {
            callback.onLoginFailure(-3, "未在 AndroidManifest.xml 中配置 base_url");
            return;
        }

        LoginDialog dialog = new LoginDialog(activity, callback);
        if (!dialog.finished) { // an invalid login address (-4) has already ended and dismissed it
            dialog.show();
        }
    }
}
