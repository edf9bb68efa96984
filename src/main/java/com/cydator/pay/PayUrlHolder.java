/*
 * Holder for a single URL; the overlay argument is not kept.
 */
package com.cydator.pay;

public class PayUrlHolder {
    public final String url;

    public PayUrlHolder(PaymentOverlay dialog, String url) {
        this.url = url;
    }
}
