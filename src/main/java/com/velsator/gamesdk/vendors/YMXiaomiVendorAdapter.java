/*
 * Xiaomi vendor adapter. Init runs an empty task through YMSdkCompat.runSafely under the
 * XiaomiVendor tag. Login, pay and exit report success immediately with fixed messages, and calls
 * with a null callback do nothing.
 */
package com.velsator.gamesdk.vendors;

import com.velsator.gamesdk.YMGameSdkCallback;
import com.velsator.gamesdk.adapter.YMAbstractVendorAdapter;
import com.velsator.gamesdk.adapter.YMVendorType;
import com.velsator.gamesdk.util.YMSdkCompat;

public class YMXiaomiVendorAdapter extends YMAbstractVendorAdapter {
    @Override
    public String getVendorName() {
        return YMVendorType.XIAOMI.getName();
    }

    @Override
    public void onInit() {
        // The runnable body is empty, so init does no vendor work beyond whatever runSafely itself
        // does.
        YMSdkCompat.runSafely("XiaomiVendor", new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void login(YMGameSdkCallback callback) {
        if (callback != null) {
            callback.onSuccess("xiaomi_login_ok");
        }
    }

    @Override
    public void pay(String orderId, int amount, YMGameSdkCallback callback) {
        if (callback != null) {
            // For order A1 the message is xiaomi_pay_ok:A1; the amount is not included.
            callback.onSuccess("xiaomi_pay_ok:" + orderId);
        }
    }

    @Override
    public void exit(YMGameSdkCallback callback) {
        if (callback != null) {
            callback.onSuccess("xiaomi_exit_ok");
        }
    }
}
