/*
 * Shows the pay web page in a full-screen translucent dialog, with the WebView in a left panel and
 * a clickable strip on the right that closes it. The constructor reads the session and the pending
 * YMPayInfo from YMPayCallbackHolder, builds the layout and configures the WebView. It then loads
 * the pay URL and queues repeated injections of window.SDK_CONFIG. A result arrives in one of
 * three ways: a URL intercepted in handleUrl, a page call through the Bridge exposed as Android,
 * or the user cancelling. All three end in handlePaymentSuccess or handlePaymentFailed, which let
 * only the first result through, notify YMPayCallbackHolder and dismiss; dismiss destroys the
 * WebView and clears the holder.
 */
package com.velsator.gamesdk.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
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
 * 使用 Dialog 承载的支付 WebView。
 */
final class YMPayWebDialog extends Dialog {

    /** 支付页路由。 */
    private static final String PAY_PATH = "#/pages/pay/pay";

    /** 支付宝网页支付兜底地址。 */
    private static final String ALIPAY_H5_URL =
            "https://ds.alipay.com/?from=mobilecodec"
                    + "&scheme=alipays%3A%2F%2Fplatformapi%2Fstartapp%3FappId%3D20000067";

    /**
     * Used to start external pay apps, to move Bridge calls onto the UI thread and to report
     * purchases.
     */
    private final Activity mActivity;
    private final YMSdkSession mSession;
    /**
     * Taken once from YMPayCallbackHolder at construction; when it is null, injectSdkConfig
     * returns early every time and no config ever reaches the page.
     */
    private final YMPayInfo mPayInfo;

    /**
     * Set to null by dismiss after the view is destroyed, which makes queued injections return
     * early and makes a repeated dismiss skip the teardown.
     */
    private WebView mWebView;
    private FrameLayout mWebContainer;
    private View mOutsideView;

    /**
     * Written by the WebViewClient on the UI thread and read by Bridge methods, which WebView
     * calls on its own background thread, so it is volatile.
     */
    private volatile String mPageUrl;

    /**
     * Latches on the first success or failure so that later outcomes, such as a cancel after a
     * bridge result, are dropped and the holder is notified only once.
     */
    private boolean mFinished;

    /**
     * All setup, including starting the pay page load, happens here, so the page may already be
     * loading before show() is called.
     */
    YMPayWebDialog(Activity activity) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        mActivity = activity;
        mSession = YMSdkSession.getInstance(activity);
        mPayInfo = YMPayCallbackHolder.getPayInfo();
        init();
    }

    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        // Routes cancellation into handlePaymentClose with code -10; Dialog.cancel also dismisses,
        // and that second dismiss finds mWebView already null.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // 返回键或系统取消：关闭支付窗口并回调失败。
                handlePaymentClose();
            }
        });

        setContentView(createContentView());
        setupWebView();

        // An empty session base URL gives an empty pay URL, so failure -4 is reported and the
        // WebView is never loaded or given injection tasks.
        String payUrl = buildPayUrl();
        if (TextUtils.isEmpty(payUrl)) {
            handlePaymentFailed(-4, "支付地址无效");
            return;
        }

        mWebView.loadUrl(payUrl);
        // Injections are queued here as well as in onPageFinished; each attempt does nothing until
        // the WebView's URL is on the pay page's scheme and host.
        scheduleInjectSdkConfig();
    }

    /**
     * Builds a full-size backdrop holding a horizontal row: a white WebView panel with weight 1,
     * followed by a clickable outside strip whose weight depends on orientation.
     */
    private View createContentView() {
        FrameLayout root = new FrameLayout(mActivity);
        root.setBackgroundColor(Color.parseColor("#66000000"));
        root.setClickable(true);

        LinearLayout row = new LinearLayout(mActivity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(row, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        mWebContainer = new FrameLayout(mActivity);
        mWebContainer.setBackgroundColor(Color.WHITE);
        row.addView(mWebContainer, new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.MATCH_PARENT,
                1f));

        mWebView = new WebView(mActivity);
        mWebContainer.addView(mWebView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        mOutsideView = new View(mActivity);
        mOutsideView.setClickable(true);
        LinearLayout.LayoutParams outsideParams = new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.MATCH_PARENT,
                getOutsideWeight());
        row.addView(mOutsideView, outsideParams);

        mOutsideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击支付面板外部只关闭支付页面，不等同于支付成功。
                handlePaymentClose();
            }
        });
        return root;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Makes the window fill the screen with a transparent background and no system dim,
        // because the root view paints its own translucent backdrop.
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.dimAmount = 0f;
            window.setAttributes(params);
        }
    }

    /**
     * In portrait the weights are 1 and 1, so the WebView panel takes half the width; in landscape
     * they are 1 and 2, so it takes one third.
     */
    private float getOutsideWeight() {
        int orientation = mActivity.getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? 2f : 1f;
    }

    private void setupWebView() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        // DOM storage lets the injected script's localStorage copy of SDK_CONFIG work; without it
        // that step fails inside its try block.
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // Page script sees this object as window.Android; its methods are called on a WebView
        // background thread, not the UI thread.
        mWebView.addJavascriptInterface(new Bridge(), "Android");
        // Both overrides route through handleUrl, where true means the WebView must not load the
        // URL itself; the request-based overload only delegates on Lollipop and later.
        mWebView.setWebViewClient(new WebViewClient() {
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
                // Recorded when navigation starts, so the Bridge host check follows the new page
                // from its first moment.
                mPageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mPageUrl = url;
                // Injects at once and then queues the five retries again, so every finished page
                // load gets fresh attempts.
                injectSdkConfig();
                scheduleInjectSdkConfig();
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient());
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
     * Returns true when the URL was consumed. YMPayUrlHandler gets the first look and reports
     * outcomes through the callback. Otherwise WeChat and Alipay scheme prefixes are matched on a
     * lowercased copy and sent to external apps, and any other URL loads in the WebView as usual.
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
     * Always returns true, so the scheme URL never loads in the WebView even when the launch
     * fails. A missing app runs the fallback if one is given and otherwise fails with -20; any
     * other launch error fails with -21. After a successful launch the dialog stays open and waits
     * for a later result.
     */
    private boolean openExternalPay(String url, String payName, Runnable missingFallback) {
        try {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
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
        String baseUrl = mSession.getBaseUrl();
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
        // Five attempts at 100, 300, 800, 1500 and 2500 ms after this call; each one checks the
        // page again, so an attempt made while the page is elsewhere does nothing.
        int[] delays = new int[] {100, 300, 800, 1500, 2500};
        for (int delay : delays) {
            mWebView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    injectSdkConfig();
                }
            }, delay);
        }
    }

    /**
     * Returns early without pay info, after dismiss, or while the WebView is off the pay host.
     * Otherwise the script defines window.SDK_CONFIG from the session token and order fields. It
     * copies the config to localStorage, calls window.onSDKConfigReady if present and fires
     * SDK_CONFIG_READY. Each step is wrapped on its own, so one failing step does not stop the
     * others.
     */
    private void injectSdkConfig() {
        if (mPayInfo == null || mWebView == null || !isPayPage(mWebView.getUrl())) {
            return;
        }
        String scriptContent = "(function(){"
                + "window.SDK_CONFIG={token:'" + escape(mSession.getToken()) + "',"
                + "orderId:'" + escape(mPayInfo.getOrderId()) + "',"
                + "itemId:'" + escape(mPayInfo.getItemId()) + "',"
                + "itemName:'" + escape(mPayInfo.getItemName()) + "',"
                + "payable:'" + escape(mPayInfo.getPayable()) + "',"
                + "roleId:'" + escape(mPayInfo.getRoleId()) + "',"
                + "roleName:'" + escape(mPayInfo.getRoleName()) + "',"
                + "serverId:'" + escape(mPayInfo.getServerId()) + "',"
                + "rebate:'" + escape(mPayInfo.getRebate()) + "',"
                + "serverName:'" + escape(mPayInfo.getServerName()) + "'};"
                + "try{localStorage.setItem('SDK_CONFIG',JSON.stringify(window.SDK_CONFIG));}catch(e){}"
                + "try{if(typeof window.onSDKConfigReady==='function'){window.onSDKConfigReady(window.SDK_CONFIG);}}catch(e){}"
                + "try{window.dispatchEvent(new Event('SDK_CONFIG_READY'));}catch(e){}"
                + "})();";

        // On KitKat and later the script runs through evaluateJavascript and again through a
        // javascript: URL; earlier versions have only the URL route.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.evaluateJavascript(scriptContent, null);
        }
        mWebView.loadUrl("javascript:" + scriptContent);
    }

    /**
     * Reports the purchase to YMBDConvertManager before notifying the holder, then dismisses; null
     * data is sent as an empty string.
     */
    private void handlePaymentSuccess(String data) {
        if (mFinished) {
            return;
        }
        mFinished = true;
        YMBDConvertManager.reportPurchase(mActivity, mPayInfo, data);
        YMPayCallbackHolder.notifySuccess(data == null ? "" : data);
        dismiss();
    }

    /**
     * Codes pass through unchanged; a null message is replaced by a default failure text.
     */
    private void handlePaymentFailed(int code, String message) {
        if (mFinished) {
            return;
        }
        mFinished = true;
        YMPayCallbackHolder.notifyFailure(code, message == null ? "支付失败" : message);
        dismiss();
    }

    private void handlePaymentClose() {
        handlePaymentFailed(-10, "用户关闭支付");
    }

    private void dismissOnly() {
        mFinished = true;
        dismiss();
    }

    /**
     * Overridden so every exit, cancel included, destroys the WebView and clears the holder. This
     * method sends no result itself, so the handlers notify before calling it.
     */
    @Override
    public void dismiss() {
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
        YMPayCallbackHolder.clear();
        super.dismiss();
    }

    /**
     * Escapes backslashes first and then single quotes, so values fit inside the script's
     * single-quoted literals: O'Neil becomes O\'Neil. Null becomes empty.
     */
    private String escape(String value) {
        if (value == null) {
            return "";
        }
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Its methods are exposed to page script as window.Android. Each one first checks that the
     * last recorded page URL is on the pay host and returns silently if not, then moves to the UI
     * thread, where the finished flag is read and written.
     */
    private final class Bridge {

        @JavascriptInterface
        public void paymentSuccess(final String data) {
            if (!isPayPage(mPageUrl)) {
                return;
            }
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handlePaymentSuccess(data);
                }
            });
        }

        @JavascriptInterface
        public void paymentSuccess() {
            if (!isPayPage(mPageUrl)) {
                return;
            }
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handlePaymentSuccess("");
                }
            });
        }

        /**
         * A non-numeric code such as E01 leaves the default -1, while 1001 parses to 1001.
         */
        @JavascriptInterface
        public void paymentFailed(String errorCode, String errorMsg) {
            if (!isPayPage(mPageUrl)) {
                return;
            }
            int code = -1;
            try {
                code = Integer.parseInt(errorCode);
            } catch (Exception ignore) {
                // 兼容错误码非 int 的支付端。
            }
            final int failCode = code;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handlePaymentFailed(failCode, errorMsg);
                }
            });
        }

        /**
         * The one-argument form always reports code -1.
         */
        @JavascriptInterface
        public void paymentFailed(String errorMsg) {
            if (!isPayPage(mPageUrl)) {
                return;
            }
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handlePaymentFailed(-1, errorMsg);
                }
            });
        }

        @JavascriptInterface
        public void closePayment() {
            if (!isPayPage(mPageUrl)) {
                return;
            }
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handlePaymentSuccess(mPayInfo == null ? "" : mPayInfo.toSuccessData());
                }
            });
        }
    }
}
