/*
 * Takes the order status result on the main thread; if paid and the overlay has not finished, it
 * shows a success toast and closes the overlay with the order's success data, while an unpaid
 * result only clears the checking flag.
 */
package com.cydator.pay;

import android.content.Context;
import android.widget.Toast;

import com.velsator.gamesdk.pay.YMPayInfo;

public class PayResultHandler implements OrderHttpUtil.PayCallback {
    public final PaymentOverlay dialog;

    public PayResultHandler(PaymentOverlay dialog) {
        this.dialog = dialog;
    }

    public void onPayResult(boolean payResult) {
        // Cleared first, so the overlay leaves the checking state even when it has already
        // finished.
        this.dialog.statusChecking = false;
        if (this.dialog.finished) {
            return;
        }
        if (payResult) {
            Context context = this.dialog.getContext();
            Toast.makeText(context.getApplicationContext(), "支付成功", Toast.LENGTH_SHORT).show();
            YMPayInfo payInfo = this.dialog.payInfo;
            String successData = payInfo != null ? payInfo.toSuccessData() : "";
            PaymentOverlay.finishSuccess(this.dialog, successData);
        }
    }
}
