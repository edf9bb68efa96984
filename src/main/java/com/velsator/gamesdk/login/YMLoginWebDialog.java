/*
 * Full-screen dialog that loads the login web page from the session's base URL and turns the
 * page's result into exactly one callback call. The page can report a result by navigating to a
 * marker URL, which handleUrl catches, or by calling the Bridge object exposed to JavaScript. Both
 * paths end in handleLoginSuccess, handleLoginFailure or handleLoginCancel. These share the
 * mFinished flag, so only the first result counts, and each then dismisses the dialog. While the
 * page loads, the app id, channel id and device id are pushed into it again and again as
 * window.SDK_CONFIG.
 */
package com.velsator.gamesdk.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.velsator.gamesdk.YMMCallback;
import com.velsator.gamesdk.convert.YMBDConvertManager;
import com.velsator.gamesdk.internal.YMSdkSession;
import com.velsator.gamesdk.util.YMSdkLogger;

final class YMLoginWebDialog extends Dialog {
    private final Activity mActivity;
    private final YMSdkSession mSession;
    private final YMMCallback mCallback;
    /**
     * Set by the first of success, failure or cancel. Once it is true, later results are ignored
     * and config injection stops.
     */
    private boolean mFinished = false;

    private FrameLayout mRootView;
    /**
     * Set to null by dismiss after destroy, so every use checks for null first.
     */
    private WebView mWebView;

    /**
     * All setup, including starting the page load, happens in the constructor. If the base URL is
     * unusable, the dialog has already reported -4 and dismissed itself by the time the
     * constructor returns.
     */
    YMLoginWebDialog(Activity activity, YMMCallback callback) {
        super(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        mActivity = activity;
        mCallback = callback;
        mSession = YMSdkSession.getInstance(activity);
        init();
    }

    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelling the dialog, for example with the back key, still reaches the caller as
        // onLoginCancel unless a result was already sent.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                handleLoginCancel();
            }
        });
        // createContentView is what creates mWebView, so it must run before setupWebView and
        // loadUrl.
        setContentView(createContentView());

        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        setupWebView();

        String loginUrl = buildLoginUrl(mSession.getBaseUrl());
        // An empty result means the base URL is missing or its scheme is not http or https, for
        // example a file: or ftp: address; that case ends with code -4.
        if (TextUtils.isEmpty(loginUrl)) {
            handleLoginFailure(-4, "登录地址无效");
            return;
        }

        YMSdkLogger.d("兜底登录页开始加载：" + loginUrl);
        mWebView.loadUrl(loginUrl);
        // The first burst of delayed injections is queued right after loading starts, before any
        // page callback has fired.
        scheduleInjectSdkConfig();
    }

    private View createContentView() {
        mRootView = new FrameLayout(mActivity);
        mRootView.setBackgroundColor(Color.WHITE);

        mWebView = new WebView(mActivity);
        mRootView.addView(mWebView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        return mRootView;
    }

    /**
     * JavaScript and DOM storage must be on, both for the page to run and for the injected config
     * to be saved to localStorage. On API 21 and above, compatibility mode lets an https page load
     * some http content.
     */
    private void setupWebView() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        Bridge bridge = new Bridge();
        // One Bridge instance is registered under two names, so the page can call either
        // window.Android or window.AndroidSDK.
        mWebView.addJavascriptInterface(bridge, "Android");
        mWebView.addJavascriptInterface(bridge, "AndroidSDK");

        mWebView.setWebViewClient(new WebViewClient() {
            // Both overloads route to handleUrl. Returning true means the address carried a result
            // and the WebView does not load it.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    return handleUrl(request.getUrl().toString());
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // After each finished page, the config is injected once at once and then again on
                // the delayed schedule, so a page that sets up its listener late still receives
                // it.
                injectSdkConfig();
                scheduleInjectSdkConfig();
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // This can fire many times per load. Each call rewrites the same values and fires
                // onSDKConfigReady and the SDK_CONFIG_READY event again.
                if (newProgress > 10) {
                    injectSdkConfig();
                }
            }
        });
    }

    /**
     * Looks for markers anywhere in the URL, case-sensitively, in the order success, failure,
     * cancel. A login_success URL counts only if the page now shown has the base URL's origin and
     * the URL has both user_id and token. Otherwise it falls through to the later checks, and if
     * none match, the WebView loads it normally. Example: a login_success URL with user_id=7 and
     * token=t, and no username, gives onLoginSuccess("7", "t", "").
     */
    private boolean handleUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        if (url.contains("login_success") && isLoginPageOrigin()) {
            Uri uri = Uri.parse(url);
            String userId = uri.getQueryParameter("user_id");
            String token = uri.getQueryParameter("token");
            String username = uri.getQueryParameter("username");
            if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(token)) {
                handleLoginSuccess(userId, token, username == null ? "" : username);
                return true;
            }
        }

        if (url.contains("login_failure")) {
            Uri uri = Uri.parse(url);
            // A missing or non-numeric error_code becomes -1. A null or empty error_msg is
            // replaced with the default text in handleLoginFailure.
            handleLoginFailure(parseInt(uri.getQueryParameter("error_code")), uri.getQueryParameter("error_msg"));
            return true;
        }

        if (url.contains("login_cancel")) {
            handleLoginCancel();
            return true;
        }

        return false;
    }

    /**
     * Returns the parsed base URL as a string only when its scheme is http or https, ignoring
     * case. Anything else, including a URL with no scheme, gives an empty string.
     */
    private String buildLoginUrl(String baseUrl) {
        if (TextUtils.isEmpty(baseUrl)) {
            return "";
        }

        Uri uri = Uri.parse(baseUrl);
        String scheme = uri.getScheme();
        if (!"https".equalsIgnoreCase(scheme) && !"http".equalsIgnoreCase(scheme)) {
            return "";
        }
        return uri.toString();
    }

    private void scheduleInjectSdkConfig() {
        if (mFinished || mWebView == null) {
            return;
        }
        // Delays are in milliseconds from now. Each run checks mFinished and mWebView again, so
        // runs still pending after a result do nothing.
        int[] delays = new int[]{100, 300, 800, 1500, 2500};
        for (int delay : delays) {
            mWebView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    injectSdkConfig();
                }
            }, delay);
        }
    }

    private void injectSdkConfig() {
        if (mFinished || mWebView == null) {
            return;
        }

        // Builds a script that runs at once. It sets window.SDK_CONFIG with platform fixed to '0',
        // marks the config ready, copies it to localStorage, and notifies the page through
        // onSDKConfigReady and an SDK_CONFIG_READY event. Each step sits in its own try, so one
        // failing hook does not stop the rest. Values go inside single quotes, which is why they
        // pass through escapeJs.
        String js = "(function(){"
                + "window.SDK_CONFIG={"
                + "app_id:'" + escapeJs(mSession.getAppId()) + "',"
                + "channel_id:'" + escapeJs(mSession.getChannelId()) + "',"
                + "platform:'0',"
                + "device_id:'" + escapeJs(mSession.getDeviceId()) + "'"
                + "};"
                + "window.__YM_SDK_CONFIG_READY=true;"
                + "try{localStorage.setItem('SDK_CONFIG',JSON.stringify(window.SDK_CONFIG));}catch(e){}"
                + "try{if(typeof window.onSDKConfigReady==='function'){window.onSDKConfigReady(window.SDK_CONFIG);}}catch(e){}"
                + "try{window.dispatchEvent(new Event('SDK_CONFIG_READY'));}catch(e){}"
                + "})();";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.evaluateJavascript(js, null);
        }
        mWebView.loadUrl("javascript:" + js);
    }

    /**
     * Stores user id, token and username in the shared session before notifying, so code run from
     * onLoginSuccess already sees them. YMPayManager refuses to pay while that token is empty.
     */
    private void handleLoginSuccess(String userId, String token, String username) {
        if (mFinished) {
            return;
        }

        mFinished = true;
        mSession.setUserId(userId);
        mSession.setToken(token);
        mSession.setUsername(username);

        if (mCallback != null) {
            mCallback.onLoginSuccess(userId, token, username);
        }
        dismiss();
    }

    /**
     * A null or empty msg falls back to the default failure text.
     */
    private void handleLoginFailure(int code, String msg) {
        if (mFinished) {
            return;
        }

        mFinished = true;
        if (mCallback != null) {
            mCallback.onLoginFailure(code, TextUtils.isEmpty(msg) ? "登录失败" : msg);
        }
        dismiss();
    }

    private void handleLoginCancel() {
        if (mFinished) {
            return;
        }

        mFinished = true;
        if (mCallback != null) {
            mCallback.onLoginCancel();
        }
        dismiss();
    }

    /**
     * Stops, clears and destroys the WebView before closing the dialog. A second call skips the
     * teardown because mWebView is already null.
     */
    @Override
    public void dismiss() {
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
        super.dismiss();
    }

    /**
     * Any parse failure, including null input, gives -1. For example, "12" gives 12 and "abc"
     * gives -1.
     */
    private int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception ignored) {
            return -1;
        }
    }

    /**
     * Backslashes are escaped before single quotes, so the backslash added for a quote is not
     * doubled: it's becomes it\'s. A null value becomes an empty string.
     */
    private String escapeJs(String value) {
        return value == null ? "" : value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Compares the page now shown, not the URL being navigated to, with the base URL. Scheme and
     * host are compared ignoring case, and ports must be equal, with -1 meaning no port given. So
     * a base URL with an explicit :443 does not match a page URL that has no port.
     */
    private boolean isLoginPageOrigin() {
        if (mWebView == null) {
            return false;
        }
        String current = mWebView.getUrl();
        if (TextUtils.isEmpty(current) || TextUtils.isEmpty(mSession.getBaseUrl())) {
            return false;
        }
        Uri page = Uri.parse(current);
        Uri base = Uri.parse(mSession.getBaseUrl());
        return page.getHost() != null
                && page.getHost().equalsIgnoreCase(base.getHost())
                && page.getScheme() != null
                && page.getScheme().equalsIgnoreCase(base.getScheme())
                && page.getPort() == base.getPort();
    }

    /**
     * Bridge methods are called on a WebView background thread, so each one posts its work to the
     * UI thread. The mFinished and origin checks run there, when the posted task runs.
     */
    private final class Bridge {
        @JavascriptInterface
        public void loginSuccess(String userId, String token) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mFinished || !isLoginPageOrigin()) {
                        return;
                    }
                    // The two-argument form passes an empty login type to reportLoginSuccess, and
                    // the username is always empty.
                    YMBDConvertManager.reportLoginSuccess("");
                    handleLoginSuccess(userId, token, "");
                }
            });
        }

        @JavascriptInterface
        public void loginSuccess(String userId, String token, String usernameOrType) {
            // A third argument of exactly "0" or "1" is taken as the login type, with an empty
            // username. Any other value is taken as the username, with an empty login type. For
            // example, ("7","t","1") reports type "1" and username "", while ("7","t","player")
            // reports type "" and username "player".
            String loginType = "0".equals(usernameOrType) || "1".equals(usernameOrType) ? usernameOrType : "";
            String username = "0".equals(usernameOrType) || "1".equals(usernameOrType) ? "" : usernameOrType;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mFinished || !isLoginPageOrigin()) {
                        return;
                    }
                    YMBDConvertManager.reportLoginSuccess(loginType);
                    handleLoginSuccess(userId, token, username);
                }
            });
        }

        @JavascriptInterface
        public void loginSuccess(String userId, String token, String username, String loginType) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mFinished || !isLoginPageOrigin()) {
                        return;
                    }
                    YMBDConvertManager.reportLoginSuccess(loginType);
                    handleLoginSuccess(userId, token, username);
                }
            });
        }

        @JavascriptInterface
        public void loginFailure(String errorCode, String errorMsg) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleLoginFailure(parseInt(errorCode), errorMsg);
                }
            });
        }

        @JavascriptInterface
        public void loginCancel() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleLoginCancel();
                }
            });
        }
    }
}
