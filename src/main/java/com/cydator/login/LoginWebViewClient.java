package com.cydator.login;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** 拦截登录结果地址实现登录回调。 */
public class LoginWebViewClient extends WebViewClient {

    public final LoginDialog dialog;

    public LoginWebViewClient(LoginDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return LoginDialog.handleLoginUrl(dialog, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return LoginDialog.handleLoginUrl(dialog, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // 页面加载完成后也注入一次，兜底处理
        LoginDialog.injectSdkConfig(dialog);
        dialog.scheduleConfigInjection();
    }

}
