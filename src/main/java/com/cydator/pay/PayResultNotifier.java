/*
 * Carries a status result to the main thread and, when run, hands it to the callback after casting
 * it to PayResultHandler.
 */
package com.cydator.pay;

public final class PayResultNotifier implements Runnable {
    public final OrderHttpUtil.PayCallback callback;
    public final boolean success;

    public PayResultNotifier(OrderHttpUtil.PayCallback payCallback, boolean success) {
        this.callback = payCallback;
        this.success = success;
    }

    @Override // java.lang.Runnable
    public void run() {
        ((PayResultHandler) this.callback).onPayResult(this.success);
    }
}
