package com.cydator.login;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.velsator.gamesdk.YMMCallback;
import com.velsator.gamesdk.convert.YMBDConvertManager;
import com.velsator.gamesdk.internal.YMSdkSession;
import com.velsator.gamesdk.util.YMSdkLogger;

/**
 * 全屏 WebView 登录弹窗。
 * 注入 SDK_CONFIG，并通过 JsBridge 接收登录结果回调。
 */
public final class LoginDialog extends Dialog {

    public final Activity      activity;
    public final YMMCallback   callback;
    public final YMSdkSession  session;

    public FrameLayout container;
    public WebView     webView;
    public boolean     finished        = false;
    public boolean     systemUiHidden  = false;

    public LoginDialog(Activity activity, YMMCallback callback) {
        super(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        this.activity = activity;
        this.callback = callback;
        this.session  = YMSdkSession.getInstance(activity);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        container = new FrameLayout(activity);
        container.setBackgroundColor(Color.WHITE);
        webView = new WebView(activity);
        container.addView(webView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(container);
        applyFullscreen();

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        JsBridge bridge = new JsBridge();
        // 同时注册 Android / AndroidSDK 两个通道
        webView.addJavascriptInterface(bridge, "Android");
        webView.addJavascriptInterface(bridge, "AndroidSDK");
        webView.setWebViewClient(new LoginWebViewClient(this));
        webView.setWebChromeClient(new LoginChromeClient(this));

        // 构建登录 URL：仅接受 http / https 地址
        String baseUrl = session.getBaseUrl();
        String loginUrl = "";
        if (!TextUtils.isEmpty(baseUrl)) {
            Uri u = Uri.parse(baseUrl);
            String scheme = u.getScheme();
            if ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme)) {
                loginUrl = u.toString();
            }
        }
        if (TextUtils.isEmpty(loginUrl)) {
            failLogin(-4, "登录地址无效");
        } else {
            YMSdkLogger.d("兜底登录页开始加载：" + loginUrl);
            webView.loadUrl(loginUrl);
            scheduleConfigInjection();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        applyFullscreen();
    }

    // ─── 全屏沉浸式处理 ─────────────────────────────────────────────────────────────────

    public void applyFullscreen() {
        Window window = getWindow();
        if (window == null) return;

        window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));

        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                         WindowManager.LayoutParams.MATCH_PARENT);

        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                      | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                      | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 清除可能影响全屏显示的标志
        window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width  = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        window.setAttributes(lp);

        View decor = window.getDecorView();
        decor.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
              | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
              | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
              | View.SYSTEM_UI_FLAG_FULLSCREEN
              | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
              | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        if (!systemUiHidden) {
            systemUiHidden = true;
            decor.setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int v) {
                        if ((v & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            applyFullscreen();
                        }
                    }
                });
        }
    }

    // ─── SDK_CONFIG 注入 ────────────────────────────────────────────────────────────────

    public static void injectSdkConfig(LoginDialog dialog) {
        if (dialog.finished || dialog.webView == null) return;
        StringBuilder js = new StringBuilder();
        js.append("(function(){")
          .append("window.SDK_CONFIG={")
            .append("app_id:'").append(dialog.escapeJs(dialog.session.getAppId())).append("',")
            .append("channel_id:'").append(dialog.escapeJs(dialog.session.getChannelId())).append("',")
            .append("platform:'0',")
            .append("device_id:'").append(dialog.escapeJs(dialog.session.getDeviceId())).append("'")
          .append("};")
          // 标记配置就绪
          .append("window.__YM_SDK_CONFIG_READY=true;")
          // 同步写入 localStorage
          .append("try{localStorage.setItem('SDK_CONFIG',JSON.stringify(window.SDK_CONFIG));}catch(e){}")
          // 调用页面的就绪回调
          .append("try{if(typeof window.onSDKConfigReady==='function'){window.onSDKConfigReady(window.SDK_CONFIG);}}catch(e){}")
          .append("try{window.dispatchEvent(new Event('SDK_CONFIG_READY'));}catch(e){}")
          .append("})();");
        String js2 = js.toString();
        dialog.webView.evaluateJavascript(js2, null);
        dialog.webView.loadUrl("javascript:" + js2);
    }

    public String escapeJs(String value) {
        if (value == null) return "";
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    // ─── URL 拦截处理 ────────────────────────────────────────────────────────────────────

    public static boolean handleLoginUrl(LoginDialog dialog, String url) {
        if (TextUtils.isEmpty(url)) return false;

        if (url.contains("login_success")) {
            Uri uri = Uri.parse(url);
            String userId   = uri.getQueryParameter("user_id");
            String token    = uri.getQueryParameter("token");
            String username = uri.getQueryParameter("username");
            if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(token)) {
                dialog.succeedLogin(userId, token, username == null ? "" : username);
                return true;
            }
        }

        if (url.contains("login_failure")) {
            Uri uri = Uri.parse(url);
            int code = 0;
            String codeStr = uri.getQueryParameter("error_code");
            try { code = Integer.parseInt(codeStr); } catch (Exception ignored) { code = -1; }
            String msg = uri.getQueryParameter("error_msg");
            dialog.failLogin(code, msg);
            return true;
        }

        if (url.contains("login_cancel")) {
            if (!dialog.finished) {
                dialog.finished = true;
                if (dialog.callback != null) dialog.callback.onLoginCancel();
                dialog.dismiss();
            }
            return true;
        }

        return false;
    }

    // ─── 登录结果处理 ────────────────────────────────────────────────────────────────────

    public void succeedLogin(String userId, String token, String username) {
        if (finished) return;
        finished = true;
        session.setUserId(userId);
        session.setToken(token);
        session.setUsername(username);
        if (callback != null) callback.onLoginSuccess(userId, token, username);
        dismiss();
    }

    public void failLogin(int code, String msg) {
        if (finished) return;
        finished = true;
        if (callback != null) {
            callback.onLoginFailure(code, TextUtils.isEmpty(msg) ? "登录失败" : msg);
        }
        dismiss();
    }

    @Override
    public void dismiss() {
        if (webView != null) {
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.dismiss();
    }

    // ─── JS Bridge ──────────────────────────────────────────────────────────────────────

    /** 同时被 "Android" 和 "AndroidSDK" 两个 JS 对象名注册。 */
    public final class JsBridge {

        @JavascriptInterface
        public void loginSuccess(final String userId, final String token) {
            YMBDConvertManager.reportLoginSuccess("");
            activity.runOnUiThread(new Runnable() {
                @Override public void run() { succeedLogin(userId, token, ""); }
            });
        }

        @JavascriptInterface
        public void loginSuccess(final String userId, final String token, final String platformOrEmpty) {
            final String username = "0".equals(platformOrEmpty) || "1".equals(platformOrEmpty)
                    ? "" : platformOrEmpty;
            // 第三个参数为平台标识（"0" / "1"）时上报，否则视为用户名
            final String platform = "0".equals(platformOrEmpty) || "1".equals(platformOrEmpty)
                    ? platformOrEmpty : "";
            YMBDConvertManager.reportLoginSuccess(platform);
            activity.runOnUiThread(new Runnable() {
                @Override public void run() { succeedLogin(userId, token, username); }
            });
        }

        @JavascriptInterface
        public void loginSuccess(final String userId, final String token,
                                 final String username, final String platform) {
            YMBDConvertManager.reportLoginSuccess(platform);
            activity.runOnUiThread(new Runnable() {
                @Override public void run() { succeedLogin(userId, token, username); }
            });
        }

        @JavascriptInterface
        public void loginFailure(final String code, final String message) {
            activity.runOnUiThread(new Runnable() {
                @Override public void run() {
                    int c = -1;
                    try { c = Integer.parseInt(code); } catch (Exception ignored) {}
                    failLogin(c, message);
                }
            });
        }

        @JavascriptInterface
        public void loginCancel() {
            activity.runOnUiThread(new Runnable() {
                @Override public void run() {
                    if (!finished) {
                        finished = true;
                        if (callback != null) callback.onLoginCancel();
                        dismiss();
                    }
                }
            });
        }
    }

    // ─── 错开 5 次重复注入，兼容不同时序 ────────────────────────────────────────────────

    public void scheduleConfigInjection() {
        if (finished || webView == null) return;
        int[] delays = {100, 300, 800, 1500, 2500};
        for (int delay : delays) {
            webView.postDelayed(new Runnable() {
                @Override public void run() { injectSdkConfig(LoginDialog.this); }
            }, delay);
        }
    }
}
