/*
 * Shows the pay web page as a view added over the Activity's content area instead of in a separate
 * window, with the WebView in a left panel and a clickable strip to its right. show() creates and
 * attaches the overlay, builds the pay URL from the session, loads it and queues repeated
 * injections of window.SDK_CONFIG. Outcomes arrive from URLs intercepted in handleUrl, from page
 * script through the Bridge named Android, or from taps outside the panel. handlePaymentSuccess
 * and handlePaymentFailed accept only the first outcome, notify YMPayCallbackHolder and call
 * dismiss. dismiss detaches the overlay at once and destroys the WebView 300 ms later.
 */
package com.velsator.gamesdk.pay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.velsator.gamesdk.convert.YMBDConvertManager;
import com.velsator.gamesdk.internal.YMSdkSession;
import com.velsator.gamesdk.util.YMSdkLogger;

/**
 * 挂载到 Activity 内容视图（android.R.id.content）上的支付页。
 *
 * <p>支付成功、失败或关闭后，从父视图移除，并延迟销毁 WebView。</p>
 */
final class YMPayWebOverlay extends FrameLayout {

    /** 支付页路由。 */
    private static final String PAY_PATH = "#/pages/pay/pay";

    /** 支付宝网页支付兜底地址。 */
    private static final String ALIPAY_H5_URL =
            "https://ds.alipay.com/?from=mobilecodec"
                    + "&scheme=alipays%3A%2F%2Fplatformapi%2Fstartapp%3FappId%3D20000067";

    /**
     * Used to start external pay apps and to move Bridge calls onto the UI thread.
     */
    private final Activity activity;
    private final YMSdkSession session;
    /**
     * Read once from YMPayCallbackHolder; when it is null, injectSdkConfig returns early every
     * time.
     */
    private final YMPayInfo payInfo;

    /**
     * Nulled by dismiss before the delayed destroy, so queued injections return early from then
     * on.
     */
    private WebView webView;
    /**
     * Written by the WebViewClient on the UI thread and read by Bridge methods on a WebView
     * background thread, so it is volatile.
     */
    private volatile String pageUrl;
    /**
     * The first outcome wins; the flag is read and written only on the UI thread.
     */
    private boolean finished;

    /**
     * Private, so instances come only from show, which also attaches and loads them.
     */
    private YMPayWebOverlay(Activity activity) {
        super(activity);
        this.activity = activity;
        this.session = YMSdkSession.getInstance(activity);
        this.payInfo = YMPayCallbackHolder.getPayInfo();
        createViews();
        setupWebView();
    }

    static void show(Activity activity) {
        YMPayWebOverlay overlay = new YMPayWebOverlay(activity);
        // Attached before the URL check, so with an invalid URL, failure -4 goes through dismiss,
        // which detaches the overlay again.
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(overlay, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        String payUrl = overlay.buildPayUrl();
        if (TextUtils.isEmpty(payUrl)) {
            overlay.handlePaymentFailed(-4, "支付地址无效");
            return;
        }
        overlay.webView.loadUrl(payUrl);
        overlay.scheduleInjectSdkConfig();
    }

    /**
     * The row is added after the dim view and covers the same area, so it is drawn on top of it.
     */
    private void createViews() {
        setBackgroundColor(Color.TRANSPARENT);
        // Clickable so that touches on the overlay are consumed here and do not reach the
        // Activity's views beneath.
        setClickable(true);

        View dim = new View(getContext());
        dim.setBackgroundColor(Color.parseColor("#66000000"));
        addView(dim, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        dim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handlePaymentClose();
            }
        });

        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        FrameLayout webContainer = new FrameLayout(getContext());
        webContainer.setBackgroundColor(Color.WHITE);
        row.addView(webContainer, new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));

        webView = new WebView(getContext());
        webContainer.addView(webView, new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        View outside = new View(getContext());
        outside.setClickable(true);
        outside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handlePaymentClose();
            }
        });
        row.addView(outside, new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.MATCH_PARENT, getOutsideWeight()));
    }

    /**
     * Landscape gives the outside strip weight 2 against the panel's 1, so the panel takes one
     * third of the width; otherwise each takes half.
     */
    private float getOutsideWeight() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? 2f : 1f;
    }

    private void setupWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // Zoom is off, and wide viewport with overview mode sizes the page to the panel width.
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Page script sees this object as window.Android; WebView calls its methods on a
        // background thread.
        webView.addJavascriptInterface(new Bridge(), "Android");
        webView.setWebChromeClient(new WebChromeClient());
        // Both overrides route through handleUrl, where true keeps the URL out of the WebView; the
        // request-based overload only delegates on Lollipop and later.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                        && handleUrl(view, request.getUrl().toString());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Recorded at navigation start, so the Bridge host check follows the new page
                // immediately.
                pageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                pageUrl = url;
                // Injects at once and then queues the five retries again for every finished page
                // load.
                injectSdkConfig();
                scheduleInjectSdkConfig();
            }
        });
    }

    private boolean isPayPage(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri base = Uri.parse(buildPayUrl());
        String scheme = page.getScheme();
        String authority = page.getAuthority();
        String baseAuthority = base.getAuthority();
        return scheme != null && scheme.equalsIgnoreCase(base.getScheme())
                && (authority == null ? baseAuthority == null : authority.equalsIgnoreCase(baseAuthority));
    }

    /**
     * Returns true when the URL was consumed. YMPayUrlHandler is consulted first and reports
     * outcomes through the callback. After that, WeChat and Alipay prefixes are matched on a
     * lowercased copy and launched externally, and any other URL loads normally.
     */
    private boolean handleUrl(final WebView view, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (YMPayUrlHandler.handle(url, new YMPayUrlHandler.Callback() {
            @Override
            public void onPaymentSuccess(String data) {
                handlePaymentSuccess(data);
            }

            @Override
            public void onPaymentFailed(int code, String message) {
                handlePaymentFailed(code, message);
            }

            @Override
            public void onPaymentClose() {
                handlePaymentClose();
            }
        })) {
            return true;
        }

        String lowerUrl = url.toLowerCase();
        // 支付宝客户端未安装时，在当前页装入支付宝 H5 支付页。
        if (lowerUrl.startsWith("weixin")) {
            return openExternalPay(url, "微信", null);
        }
        if (lowerUrl.startsWith("alipays://") || lowerUrl.startsWith("alipay")) {
            return openExternalPay(url, "支付宝", new Runnable() {
                @Override
                public void run() {
                    view.loadUrl(ALIPAY_H5_URL);
                }
            });
        }
        return false;
    }

    /**
     * Always returns true, so the scheme URL never loads in the WebView. A missing app runs the
     * fallback if one is given and otherwise fails with -20; any other launch error fails with
     * -21. After a successful launch the overlay stays up and waits for a later result.
     */
    private boolean openExternalPay(String url, String payName, Runnable missingFallback) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            YMSdkLogger.d("已尝试唤起" + payName + "支付，等待支付结果回调");
        } catch (ActivityNotFoundException e) {
            YMSdkLogger.e("未检测到" + payName + "客户端：" + e.getMessage());
            if (missingFallback != null) {
                missingFallback.run();
            } else {
                handlePaymentFailed(-20, "未检测到" + payName + "客户端");
            }
        } catch (Exception e) {
            handlePaymentFailed(-21, "调起" + payName + "支付异常");
        }
        return true;
    }

    private String buildPayUrl() {
        String baseUrl = session.getBaseUrl();
        if (TextUtils.isEmpty(baseUrl)) {
            return "";
        }
        int hashIndex = baseUrl.indexOf('#');
        if (hashIndex >= 0) {
            baseUrl = baseUrl.substring(0, hashIndex);
        }
        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }
        return baseUrl + PAY_PATH;
    }

    private void scheduleInjectSdkConfig() {
        // Attempts at 100, 300, 800, 1500 and 2500 ms; each one rechecks the page, so an attempt
        // made too early does nothing.
        int[] delays = new int[] {100, 300, 800, 1500, 2500};
        for (int delay : delays) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    injectSdkConfig();
                }
            }, delay);
        }
    }

    /**
     * Returns early without pay info, after dismiss, or off the pay host. Otherwise the script
     * sets window.SDK_CONFIG from the token and order fields, mirrors it into localStorage, calls
     * window.onSDKConfigReady if present and dispatches SDK_CONFIG_READY. Each step has its own
     * try block.
     */
    private void injectSdkConfig() {
        if (payInfo == null || webView == null || !isPayPage(webView.getUrl())) {
            return;
        }
        String scriptContent = "(function(){"
                + "window.SDK_CONFIG={token:'" + escape(session.getToken()) + "',"
                + "orderId:'" + escape(payInfo.getOrderId()) + "',"
                + "itemId:'" + escape(payInfo.getItemId()) + "',"
                + "itemName:'" + escape(payInfo.getItemName()) + "',"
                + "payable:'" + escape(payInfo.getPayable()) + "',"
                + "roleId:'" + escape(payInfo.getRoleId()) + "',"
                + "roleName:'" + escape(payInfo.getRoleName()) + "',"
                + "serverId:'" + escape(payInfo.getServerId()) + "',"
                + "rebate:'" + escape(payInfo.getRebate()) + "',"
                + "serverName:'" + escape(payInfo.getServerName()) + "'};"
                + "try{localStorage.setItem('SDK_CONFIG',JSON.stringify(window.SDK_CONFIG));}catch(e){}"
                + "try{if(typeof window.onSDKConfigReady==='function'){window.onSDKConfigReady(window.SDK_CONFIG);}}catch(e){}"
                + "try{window.dispatchEvent(new Event('SDK_CONFIG_READY'));}catch(e){}"
                + "})();";
        // On KitKat and later the script runs through evaluateJavascript and again through a
        // javascript: URL; older versions use only the URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(scriptContent, null);
        }
        webView.loadUrl("javascript:" + scriptContent);
    }

    /**
     * Reports the purchase to YMBDConvertManager before notifying the holder; null data is sent as
     * an empty string.
     */
    private void handlePaymentSuccess(String data) {
        if (finished) {
            return;
        }
        finished = true;
        YMBDConvertManager.reportPurchase(getContext(), payInfo, data);
        YMPayCallbackHolder.notifySuccess(data == null ? "" : data);
        dismiss();
    }

    /**
     * The code passes through unchanged; a null message becomes a default failure text.
     */
    private void handlePaymentFailed(int code, String message) {
        if (finished) {
            return;
        }
        finished = true;
        YMPayCallbackHolder.notifyFailure(code, message == null ? "支付失败" : message);
        dismiss();
    }

    private void handlePaymentClose() {
        handlePaymentFailed(-10, "用户关闭支付");
    }

    private void dismissOnly() {
        finished = true;
        dismiss();
    }

    /**
     * Sends no result itself; the handlers notify before calling it. The WebView is moved to a
     * local and the field nulled first, which stops pending injections and makes a second call
     * skip the destroy. The overlay is detached and the holder cleared at once, and the WebView is
     * destroyed on the main looper 300 ms later, with any exception logged instead of thrown.
     */
    private void dismiss() {
        final WebView destroyWebView = webView;
        webView = null;
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        YMPayCallbackHolder.clear();
        if (destroyWebView != null) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        destroyWebView.stopLoading();
                        destroyWebView.removeAllViews();
                        destroyWebView.destroy();
                    } catch (Exception e) {
                        YMSdkLogger.w("支付 WebView 延迟销毁异常：" + e.getMessage());
                    }
                }
            }, 300L);
        }
    }

    /**
     * Escapes backslashes before single quotes so values fit single-quoted script literals: O'Neil
     * becomes O\'Neil. Null becomes empty.
     */
    private String escape(String value) {
        return value == null ? "" : value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Exposed to page script as window.Android. Every method first checks that the last recorded
     * page URL is on the pay host, returns silently if not, and otherwise does its work on the UI
     * thread.
     */
    private final class Bridge {

        @JavascriptInterface
        public void paymentSuccess(final String data) {
            if (!isPayPage(pageUrl)) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handlePaymentSuccess(data);
                }
            });
        }

        @JavascriptInterface
        public void paymentSuccess() {
            if (!isPayPage(pageUrl)) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handlePaymentSuccess("");
                }
            });
        }

        /**
         * The one-argument form always reports code -1.
         */
        @JavascriptInterface
        public void paymentFailed(String errorMsg) {
            if (!isPayPage(pageUrl)) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handlePaymentFailed(-1, errorMsg);
                }
            });
        }

        /**
         * A code such as E01 fails to parse and stays -1; 1001 parses to 1001.
         */
        @JavascriptInterface
        public void paymentFailed(String errorCode, String errorMsg) {
            if (!isPayPage(pageUrl)) {
                return;
            }
            int code = -1;
            try {
                code = Integer.parseInt(errorCode);
            } catch (Exception ignore) {
                // 兼容错误码非 int 的支付端。
            }
            final int failCode = code;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handlePaymentFailed(failCode, errorMsg);
                }
            });
        }

        @JavascriptInterface
        public void closePayment() {
            if (!isPayPage(pageUrl)) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handlePaymentSuccess(payInfo == null ? "" : payInfo.toSuccessData());
                }
            });
        }
    }
}
