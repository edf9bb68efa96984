/*
 * Shows a full-screen payment overlay on top of an Activity's content view, loads a hash-routed
 * pay page in a WebView, and reports one outcome through the callback held in PaySdkHolder. show
 * builds the view, loads the page and schedules repeated injection of session and order data into
 * it. The page ends the flow through JsBridge, whose methods hop to the main thread and first
 * check that the loaded page has the same scheme, host and port as the session base URL. handleUrl
 * swallows result URLs and hands wallet schemes to external apps, setting awaitingReturn; when
 * window focus returns, a registered order is queried on a worker thread and the page is told to
 * recheck. The finished flag lets only the first of cancel, success or failure call back, and
 * dismiss clears the shared holder state.
 */
package com.cydator.pay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.velsator.gamesdk.YMGameSdkCallback;
import com.velsator.gamesdk.convert.YMBDConvertManager;
import com.velsator.gamesdk.internal.YMSdkSession;
import com.velsator.gamesdk.pay.YMPayInfo;
import com.velsator.gamesdk.util.YMSdkLogger;

/**
 * 支付覆盖层视图
 * <p>
 * 通过 PaySdkHolder 获取 payInfo 和 callback。
 * </p>
 */
public final class PaymentOverlay extends FrameLayout {
    /**
     * Kept apart from getContext so that external payment intents are started from the Activity
     * itself.
     */
    public final Activity activity;
    public final YMSdkSession session;
    public final YMPayInfo payInfo;
    /**
     * Bound to the main looper; runOnMain posts here so that bridge calls, which arrive on a
     * WebView background thread, run on the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set to null by dismiss, so later focus changes and injection attempts check for null; only
     * the delayed cleanup task still holds the old instance.
     */
    public WebView webView;
    /**
     * Once true, no further callback is delivered; every terminal path checks and sets it before
     * calling back, so only the first result reaches the game.
     */
    public boolean finished;
    /**
     * Set by an external wallet launch or by watchPayStatus, and cleared by every bridge result;
     * while it is true, regaining focus fires the resume hooks in the page.
     */
    public boolean awaitingReturn;
    /**
     * Order number registered by the page; a non-empty value makes the next focus gain start a
     * status query.
     */
    public String pendingOrderId;
    /**
     * Set when a status query thread is started so that repeated focus changes do not start
     * another; nothing in this class resets it.
     */
    public boolean statusChecking;

    /**
     * payInfo is read from PaySdkHolder here, so the holder must be filled before show; with a
     * null payInfo, injectSdkConfig does nothing and closePayment reports an empty string.
     */
    private PaymentOverlay(Activity activity) {
        super(activity);
        this.activity = activity;
        this.session = YMSdkSession.getInstance(activity);
        this.payInfo = PaySdkHolder.payInfo;

        setBackgroundColor(Color.TRANSPARENT);
        // The clickable root consumes touches so they do not fall through to the game views
        // beneath the overlay.
        setClickable(true);

        View mask = new View(getContext());
        mask.setBackgroundColor(Color.parseColor("#66000000"));
        mask.setClickable(true);
        mask.setOnClickListener(new MaskClickListener(this));
        addView(mask,
                new android.widget.FrameLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT
                )
        );

        LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container,
                new android.widget.FrameLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT
                )
        );

        FrameLayout webContainer = new FrameLayout(getContext());
        webContainer.setBackgroundColor(Color.WHITE);
        // With weight 1 here and the side strip's weight of 2 in landscape, the page gets one
        // third of the width; in portrait both weights are 1, so it gets half.
        LinearLayout.LayoutParams containerParams =
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        container.addView(webContainer, containerParams);

        webView = new WebView(getContext());
        webContainer.addView(webView,
                new android.widget.FrameLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT
                )
        );

        // The strip fills the rest of the row beside the page, and its listener gets the taps that
        // land outside the page.
        View clickArea = new View(getContext());
        clickArea.setClickable(true);
        clickArea.setOnClickListener(new SideAreaClickListener(this));
        LinearLayout.LayoutParams clickParams =
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,
                        (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? 2 : 1);
        container.addView(clickArea, clickParams);

        WebSettings set = webView.getSettings();
        set.setJavaScriptEnabled(true);
        set.setDomStorageEnabled(true);
        set.setDatabaseEnabled(true);
        set.setSupportZoom(false);
        set.setBuiltInZoomControls(false);
        set.setDisplayZoomControls(false);
        set.setLoadWithOverviewMode(true);
        set.setUseWideViewPort(true);
        set.setAllowFileAccess(true);
        set.setAllowContentAccess(true);
        // File and content access stay enabled, while mixed content is never allowed, so an https
        // page cannot pull in http resources.
        set.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 the renderer keeps important priority, and the false argument keeps that
            // priority while the WebView is not visible, such as while an external app is in
            // front.
            webView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT, false);
        }

        // Page scripts reach JsBridge as window.Android; only its methods marked
        // JavascriptInterface can be called.
        webView.addJavascriptInterface(new JsBridge(), "Android");
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new PayWebViewClient(this));
    }

    /**
     * 用户关闭支付
     * @param overlay 覆盖层
     */
    public static void cancelByUser(PaymentOverlay overlay) {
        // Does nothing once the flow has finished, so repeated taps give a single failure callback
        // with code -10.
        if (!overlay.finished) {
            overlay.finished = true;
            YMGameSdkCallback cb = PaySdkHolder.callback;
            if (cb != null) {
                cb.onFailure(-10, "用户关闭支付");
            }
            overlay.dismiss();
        }
    }

    /**
     * 主线程执行
     * @param r 任务
     */
    public static void runOnMain(PaymentOverlay overlay, Runnable r) {
        // Runs inline when already on the main thread, so calls from UI code keep their order;
        // calls from any other thread are posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            overlay.mainHandler.post(r);
        }
    }

    public static void finishSuccess
            (PaymentOverlay overlay, String data)
    {
        // finished is set before the report and the callback, so a second success or failure
        // arriving later is dropped.
        if (overlay.finished) {
            return;
        }
        overlay.finished = true;
        // The purchase is reported with the raw data, which may be null; only the callback gets
        // null replaced by an empty string.
        YMBDConvertManager.reportPurchase(overlay.getContext(), overlay.payInfo, data);
        YMGameSdkCallback cb = PaySdkHolder.callback;
        if (cb != null) {
            cb.onSuccess(data == null ? "" : data);
        }
        // dismiss clears PaySdkHolder, which is why the callback is read before it.
        overlay.dismiss();
    }

    /**
     * Returns at once unless payInfo and webView exist and the current page has the pay origin,
     * which is why show retries on a schedule.
     */
    public static void injectSdkConfig(PaymentOverlay overlay) {
        if (overlay.payInfo == null || overlay.webView == null) {
            return;
        }
        if (!overlay.isPayPageLoaded()) {
            return;
        }
        // Each value is placed inside single quotes after escapeJs, so a null field becomes '' and
        // a name such as It's becomes It\'s.
        String js = "(function(){" +
                "window.SDK_CONFIG={" +
                "token:'"       + overlay.escapeJs(overlay.session.getToken())          + "'," +
                "orderId:'"     + overlay.escapeJs(overlay.payInfo.getOrderId())        + "'," +
                "itemId:'"      + overlay.escapeJs(overlay.payInfo.getItemId())         + "'," +
                "itemName:'"    + overlay.escapeJs(overlay.payInfo.getItemName())       + "'," +
                "payable:'"     + overlay.escapeJs(overlay.payInfo.getPayable())        + "'," +
                "roleId:'"      + overlay.escapeJs(overlay.payInfo.getRoleId())         + "'," +
                "roleName:'"    + overlay.escapeJs(overlay.payInfo.getRoleName())       + "'," +
                "serverId:'"    + overlay.escapeJs(overlay.payInfo.getServerId())       + "'," +
                "rebate:'"      + overlay.escapeJs(overlay.payInfo.getRebate())         + "'," +
                "serverName:'"  + overlay.escapeJs(overlay.payInfo.getServerName())     + "'" +
                "};" +
                "try{localStorage.setItem('SDK_CONFIG',JSON.stringify(window.SDK_CONFIG));}catch(e){}" +
                "try{if(typeof window.onSDKConfigReady==='function'){window.onSDKConfigReady(window.SDK_CONFIG);}}catch(e){}" +
                "try{window.dispatchEvent(new Event('SDK_CONFIG_READY'));}catch(e){}" +
                "})();";
        // The same script runs both through evaluateJavascript and as a javascript: URL, so
        // onSDKConfigReady and the SDK_CONFIG_READY event can fire twice for one injection.
        overlay.webView.evaluateJavascript(js, null);
        overlay.webView.loadUrl("javascript:" + js);
    }

    /**
     * Returns true when the URL is consumed. Matching looks for the keywords anywhere in the
     * lowercased URL, so a query such as ?next=pay_success also matches; such result URLs only
     * produce a log line, and the outcome has to come through JsBridge.
     */
    public static boolean handleUrl(PaymentOverlay overlay, WebView view, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        PayUrlHolder holder = new PayUrlHolder(overlay, url);
        boolean ignored;
        String lowerUrl = url.toLowerCase();
        // Success is checked before failure and cancel, so a URL holding both pay_success and
        // pay_cancel is logged as a success.
        if (lowerUrl.contains("payment_success") || lowerUrl.contains("pay_success")) {
            YMSdkLogger.d("处理支付成功回调 URL：" + url);
            Uri uri = Uri.parse(url);
            String[] candidates = {uri.getQueryParameter("response"), uri.getQueryParameter("data"),
                    uri.getQueryParameter("order_id"), ""};
            for (int index = 0; index < 4 && TextUtils.isEmpty(candidates[index]); index++) {
            }
            YMSdkLogger.d("忽略支付成功 URL，等待 JS 回调关页：" + holder.url);
            ignored = true;
        } else if (lowerUrl.contains("payment_failure") || lowerUrl.contains("pay_failure")) {
            Uri uri = Uri.parse(url);
            String errorCode = uri.getQueryParameter("error_code");
            uri.getQueryParameter("error_msg");
            if (errorCode != null) {
                try {
                    Integer.parseInt(errorCode);
                } catch (Exception e) {
                }
            }
            YMSdkLogger.d("忽略支付失败 URL，等待 JS 回调关页：" + holder.url);
            ignored = true;
        } else if (lowerUrl.contains("payment_cancel") || lowerUrl.contains("pay_cancel")) {
            YMSdkLogger.d("忽略支付关闭 URL，等待 JS 回调关页：" + holder.url);
            ignored = true;
        } else {
            ignored = false;
        }
        if (ignored) {
            return true;
        }
        String lower = url.toLowerCase();
        // URLs starting with these wallet prefixes are opened with an ACTION_VIEW intent and
        // always reported as consumed, even when no app can handle them.
        if (lower.startsWith("weixin")) {
            overlay.launchExternalApp(url, "微信", null);
            return true;
        }
        if (lower.startsWith("alipays://") || lower.startsWith("alipay")) {
            // Only this second scheme group gets a fallback task, which launchExternalApp runs
            // when no app is found; the first group has none.
            overlay.launchExternalApp(url, "支付宝", new AlipayLoadUrlTask(overlay, view));
            return true;
        }
        // Returning false lets the WebView load ordinary http and https pages itself.
        return false;
    }

    /**
     * 转义 JS 单引号字符串中的反斜杠和单引号
     * @param value 值
     * @return 转义后的字符串，null 时为空串
     */
    public final String escapeJs(String value) {
        // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
        // are not doubled again: a'b\c becomes a\'b\\c.
        if (value == null) {
            return "";
        }
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * 当前 WebView 页面是否与支付地址同源
     * @return 同源时为 true
     */
    private boolean isPayPageLoaded() {
        if (webView == null) {
            return false;
        }
        String base = session.getBaseUrl();
        String current = webView.getUrl();
        if (TextUtils.isEmpty(base) || TextUtils.isEmpty(current)) {
            return false;
        }
        Uri baseUri = Uri.parse(base);
        Uri currentUri = Uri.parse(current);
        String scheme = baseUri.getScheme();
        String host = baseUri.getHost();
        return scheme != null && scheme.equalsIgnoreCase(currentUri.getScheme())
                && host != null && host.equalsIgnoreCase(currentUri.getHost())
                && baseUri.getPort() == currentUri.getPort();
    }

    /**
     * 以失败结束支付
     * @param code 代码
     * @param message 消息
     */
    public final void finishFailure(int code, String message) {
        if (finished) {
            return;
        }
        // As in finishSuccess, the flag is set before the callback so that only the first result
        // is delivered.
        finished = true;
        YMGameSdkCallback cb = PaySdkHolder.callback;
        if (cb != null) {
            cb.onFailure(code, message != null ? message : "支付失败");
        }
        dismiss();
    }

    /**
     * Each method repeats the origin check on the main thread, so calls made after the page moves
     * to another origin are silently dropped; every result clears awaitingReturn before finishing.
     */
    public final class JsBridge {

        private JsBridge() {
        }

        @JavascriptInterface
        public void closePayment() {
            runOnMain(PaymentOverlay.this, new Runnable() {
                @Override
                public void run() {
                    if (!isPayPageLoaded()) {
                        return;
                    }
                    awaitingReturn = false;
                    // closing the page counts as success here, with data taken from
                    // payInfo.toSuccessData, or an empty string when payInfo is null.
                    finishSuccess(PaymentOverlay.this, payInfo != null ? payInfo.toSuccessData() : "");
                }
            });
        }

        @JavascriptInterface
        public void paymentSuccess(final String data) {
            runOnMain(PaymentOverlay.this, new Runnable() {
                @Override
                public void run() {
                    if (!isPayPageLoaded()) {
                        return;
                    }
                    awaitingReturn = false;
                    finishSuccess(PaymentOverlay.this, data);
                }
            });
        }

        @JavascriptInterface
        public void paymentSuccess() {
            runOnMain(PaymentOverlay.this, new Runnable() {
                @Override
                public void run() {
                    if (!isPayPageLoaded()) {
                        return;
                    }
                    awaitingReturn = false;
                    finishSuccess(PaymentOverlay.this, "");
                }
            });
        }

        @JavascriptInterface
        public void paymentFailed(final String errorCode, final String message) {
            runOnMain(PaymentOverlay.this, new Runnable() {
                @Override
                public void run() {
                    if (!isPayPageLoaded()) {
                        return;
                    }
                    // A null or non-numeric code becomes -1: "402" gives 402, while "E12" gives
                    // -1.
                    int code;
                    try {
                        code = Integer.parseInt(errorCode);
                    } catch (Exception e) {
                        code = -1;
                    }
                    awaitingReturn = false;
                    finishFailure(code, message);
                }
            });
        }

        @JavascriptInterface
        public void paymentFailed(final String message) {
            runOnMain(PaymentOverlay.this, new Runnable() {
                @Override
                public void run() {
                    if (!isPayPageLoaded()) {
                        return;
                    }
                    awaitingReturn = false;
                    finishFailure(-1, message);
                }
            });
        }

        @JavascriptInterface
        public void watchPayStatus(final String orderNo) {
            runOnMain(PaymentOverlay.this, new Runnable() {
                @Override
                public void run() {
                    if (!isPayPageLoaded()) {
                        return;
                    }
                    // Only registers the order; the query itself starts the next time the window
                    // regains focus.
                    pendingOrderId = orderNo;
                    awaitingReturn = true;
                    YMSdkLogger.d("已登记待查订单号：" + orderNo);
                }
            });
        }
    }

    public static void show(Activity activity) {
        PaymentOverlay overlay = new PaymentOverlay(activity);
        ViewGroup root = activity.findViewById(android.R.id.content);
        root.addView(overlay,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

        String base = overlay.session.getBaseUrl();
        String startUrl;
        if (TextUtils.isEmpty(base)) {
            startUrl = "";
        } else {
            int hash = base.indexOf('#');
            if (hash >= 0) {
                base = base.substring(0, hash);
            }
            if (!base.endsWith("/")) {
                base = base + "/";
            }
            startUrl = base + "#/pages/pay/pay";
        }
        if (TextUtils.isEmpty(startUrl)) {
            overlay.finishFailure(-4, "支付地址无效");
            return;
        }
        overlay.webView.loadUrl(startUrl);
        // Injection is scheduled after loadUrl; each attempt is skipped until the page's origin
        // matches the base URL.
        overlay.scheduleConfigInjection();
    }

    /**
     * 分多次延迟注入配置
     */
    public final void scheduleConfigInjection() {
        // Every delay counts from this call, not from the previous attempt, so the tries land at
        // 100, 300, 800, 1500 and 2500 ms; a page that reaches the pay origin later than that gets
        // no config from here.
        int[] delays = new int[]{100, 300, 800, 1500, 2500};
        for (final int delay : delays) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    PaymentOverlay.injectSdkConfig(PaymentOverlay.this);
                }
            }, delay);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // On focus gain before the flow finishes, the WebView and its timers are resumed, at most
        // one order query is started, and the resume hooks fire if a return is awaited; on focus
        // loss only the WebView is paused.
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (!finished) {
                if (webView != null) {
                    webView.onResume();
                    webView.resumeTimers();
                    if (!TextUtils.isEmpty(pendingOrderId) && !finished && !statusChecking) {
                        statusChecking = true;
                        String orderId = pendingOrderId;
                        Context appContext = getContext().getApplicationContext();
                        PayResultHandler resultHandler = new PayResultHandler(this);
                        Handler handler = OrderHttpUtil.mainHandler;
                        // With no application context the result handler is told false at once
                        // instead of starting a query.
                        if (appContext != null && !TextUtils.isEmpty(orderId)) {
                            Context checkContext = appContext.getApplicationContext();
                            // The query runs on its own thread, and its result goes to the
                            // PayResultHandler built for this overlay.
                            new Thread(new OrderStatusQuery(checkContext, orderId, resultHandler),
                                    "YMPayStatusChecker").start();
                        } else {
                            resultHandler.onPayResult(false);
                        }
                    }
                    if (awaitingReturn && webView != null) {
                        YMSdkLogger.d("外部支付回前台，通知 H5 查单");
                        // Calls onYMPayAppResume if the page defines it, dispatches
                        // YM_PAY_APP_RESUME, and fires a synthetic visibilitychange on document so
                        // pages that react to visibility also recheck.
                        String js = "(function(){"
                                + "try{if(typeof window.onYMPayAppResume==='function'){window.onYMPayAppResume();}}catch(e){}"
                                + "try{window.dispatchEvent(new Event('YM_PAY_APP_RESUME'));}catch(e){}"
                                + "try{document.dispatchEvent(new Event('visibilitychange'));}catch(e){}"
                                + "})();";
                        webView.evaluateJavascript(js, null);
                    }
                }
                return;
            }
            return;
        }
        if (webView != null) {
            webView.onPause();
        }
    }

    /**
     * 移除覆盖层并延迟销毁 WebView
     */
    public final void dismiss() {
        // The field is cleared before anything else, so focus and injection code that runs later
        // sees null; the old WebView is destroyed 300 ms later, and any exception from that is
        // logged rather than thrown.
        final WebView v = this.webView;
        this.webView = null;
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        // Clearing the holder means a later show must set payInfo and callback again before it is
        // called.
        PaySdkHolder.payInfo = null;
        PaySdkHolder.callback = null;
        if (v != null) {
            OrderHttpUtil.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        v.stopLoading();
                        v.removeAllViews();
                        v.destroy();
                    } catch (Exception e) {
                        YMSdkLogger.w("支付 WebView 延迟销毁异常：" + e.getMessage());
                    }
                }
            }, 300L);
        }
    }

    /**
     * awaitingReturn is set before startActivity, so coming back from the wallet app fires the
     * page hooks; it stays true even when the launch fails. Every branch returns true.
     */
    public final boolean launchExternalApp(String url, String appName, Runnable fallbackOnError) {
        try {
            awaitingReturn = true;
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            YMSdkLogger.d("已尝试唤起" + appName + "支付，等待支付结果回调");
            return true;
        } catch (ActivityNotFoundException e) {
            YMSdkLogger.e("未检测到" + appName + "客户端：" + e.getMessage());
            if (fallbackOnError != null) {
                fallbackOnError.run();
            }
            return true;
        } catch (Exception e) {
            YMSdkLogger.e("调起" + appName + "支付异常：" + e.getMessage());
            return true;
        }
    }
}
