/*
 * Process-wide static slots for the game SDK callback and the current payment info.
 */
package com.cydator.pay;

import com.velsator.gamesdk.YMGameSdkCallback;
import com.velsator.gamesdk.pay.YMPayInfo;

public final class PaySdkHolder {

    public static YMGameSdkCallback callback;
    public static YMPayInfo payInfo;

    private PaySdkHolder() {
    }
}
