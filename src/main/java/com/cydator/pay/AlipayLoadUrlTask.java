/*
 * Runnable that, when run, loads a fixed Alipay web address into the WebView given at
 * construction.
 */
package com.cydator.pay;

import android.webkit.WebView;

public class AlipayLoadUrlTask implements Runnable {
    public final WebView webView;

    /**
     * The overlay argument is accepted but never stored.
     */
    public AlipayLoadUrlTask(PaymentOverlay dialog, WebView webView) {
        this.webView = webView;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.webView.loadUrl("https://ds.alipay.com/?from=mobilecodec&scheme=alipays%3A%2F%2Fplatformapi%2Fstartapp%3FappId%3D20000067");
    }
}
