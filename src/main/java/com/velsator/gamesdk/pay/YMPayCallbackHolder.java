/*
 * Static holder for the current payment parameters and callback, set by set and dropped by clear.
 * The notify methods read the callback into a local first and do nothing when none is set, so
 * after clear all notifications are silent.
 */
package com.velsator.gamesdk.pay;

import com.velsator.gamesdk.YMGameSdkCallback;

final class YMPayCallbackHolder {
    private static YMPayInfo sPayInfo;
    private static YMGameSdkCallback sCallback;

    private YMPayCallbackHolder() {
    }

    static void set(YMPayInfo payInfo, YMGameSdkCallback callback) {
        sPayInfo = payInfo;
        sCallback = callback;
    }

    static YMPayInfo getPayInfo() {
        return sPayInfo;
    }

    static void notifySuccess(String data) {
        YMGameSdkCallback callback = sCallback;
        if (callback != null) {
            callback.onSuccess(data);
        }
    }

    static void notifyFailure(int code, String message) {
        YMGameSdkCallback callback = sCallback;
        if (callback != null) {
            callback.onFailure(code, message);
        }
    }

    static void clear() {
        sPayInfo = null;
        sCallback = null;
    }
}
