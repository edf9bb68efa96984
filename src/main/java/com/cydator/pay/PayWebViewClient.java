/*
 * WebViewClient for the payment page that sends every navigation, through both the string and
 * request overloads, to PaymentOverlay.handleUrl, and injects SDK configuration after each page
 * load.
 */
package com.cydator.pay;

import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velsator.gamesdk.util.YMSdkLogger;

public class PayWebViewClient extends WebViewClient {
    public final PaymentOverlay dialog;

    @Override // android.webkit.WebViewClient
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        YMSdkLogger.e("支付 WebView 渲染进程被回收");
        // Returning true tells WebView the app has dealt with the lost renderer, so the app
        // process is not killed; this WebView instance cannot be used again after this.
        return true;
    }

    public PayWebViewClient(PaymentOverlay dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return PaymentOverlay.handleUrl(this.dialog, view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return PaymentOverlay.handleUrl(this.dialog, view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        PaymentOverlay.injectSdkConfig(this.dialog);
        this.dialog.scheduleConfigInjection();
    }
}
