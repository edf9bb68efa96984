/*
 * Keeps the overlay it was given and hands it to the static cancelByUser on each click, ignoring
 * the clicked view.
 */
package com.cydator.pay;

import android.view.View;

/**
 * Cancels the payment on click, the same action as MaskClickListener.
 */
public class SideAreaClickListener implements View.OnClickListener {
    public final PaymentOverlay dialog;

    public SideAreaClickListener(PaymentOverlay dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        PaymentOverlay.cancelByUser(dialog);
    }
}
