/*
 * Vendor adapter for the common type that needs no setup. Login, pay and exit each report success
 * at once with a fixed message, and pay appends the order id; a null callback is ignored.
 */
package com.velsator.gamesdk.vendors;

import com.velsator.gamesdk.YMGameSdkCallback;
import com.velsator.gamesdk.adapter.YMAbstractVendorAdapter;
import com.velsator.gamesdk.adapter.YMVendorType;

public class YMCommonVendorAdapter extends YMAbstractVendorAdapter {
    @Override
    public String getVendorName() {
        return YMVendorType.COMMON.getName();
    }

    @Override
    public void onInit() {
    }

    @Override
    public void login(YMGameSdkCallback callback) {
        if (callback != null) {
            callback.onSuccess("common_login_ok");
        }
    }

    @Override
    public void pay(String orderId, int amount, YMGameSdkCallback callback) {
        // amount is not used. For order id 42 the callback receives common_pay_ok:42.
        if (callback != null) {
            callback.onSuccess("common_pay_ok:" + orderId);
        }
    }

    @Override
    public void exit(YMGameSdkCallback callback) {
        if (callback != null) {
            callback.onSuccess("common_exit_ok");
        }
    }
}
