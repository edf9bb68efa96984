/*
 * Holds the overlay and passes it to the static cancelByUser on every click, whichever view was
 * clicked.
 */
package com.cydator.pay;

import android.view.View;

/**
 * Cancels the payment on click, the same action as SideAreaClickListener.
 */
public class MaskClickListener implements View.OnClickListener {
    public final PaymentOverlay dialog;

    public MaskClickListener(PaymentOverlay dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        PaymentOverlay.cancelByUser(dialog);
    }
}
