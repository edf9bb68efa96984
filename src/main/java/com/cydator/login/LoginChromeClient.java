package com.cydator.login;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class LoginChromeClient extends WebChromeClient {

    public final LoginDialog dialog;

    public LoginChromeClient(LoginDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (newProgress > 10) LoginDialog.injectSdkConfig(dialog);
    }

}
