/*
 * Shows one policy page in a centered dialog over a full-size WebView, with a white title bar and
 * a close label laid on top. The constructor builds the views, loads the URL only when its scheme
 * is http or https, then sizes the window to 92% of screen width and 82% of screen height. The
 * close label's listener calls dismiss, so closing from the label goes through the same WebView
 * teardown.
 */
package com.cydator.privacy;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * @Description: 协议 WebView 弹窗（高比例显示）
 */
public final class PolicyWebDialog extends Dialog {

    /**
     * Cleared to null in dismiss after destroy, so a second dismiss skips the teardown instead of
     * calling into a destroyed WebView.
     */
    public WebView webView;

    public PolicyWebDialog(Context context, String title, String url) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);

        FrameLayout root = new FrameLayout(context);
        this.webView = new WebView(context);
        // 顶部标题与右上角关闭
        TextView titleTv = new TextView(context);
        TextView closeTv = new TextView(context);
        titleTv.setText(title);
        titleTv.setTextSize(17);
        titleTv.setTextColor(Color.parseColor("#111111"));
        titleTv.setGravity(Gravity.CENTER);
        titleTv.setBackgroundColor(Color.WHITE);
        titleTv.setPadding(0, 0, 0, 0);

        closeTv.setText("关闭");
        closeTv.setTextSize(14);
        closeTv.setTextColor(Color.parseColor("#FF7A00"));
        closeTv.setGravity(Gravity.CENTER);
        closeTv.setBackgroundColor(Color.TRANSPARENT);
        closeTv.setOnClickListener(new CloseClickListener(this));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webView.setWebViewClient(new WebViewClient());

        // In a FrameLayout, later children draw above earlier ones, so the WebView is added first
        // and the title bar and close label cover its top edge.
        root.addView(webView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                dp(48));
        titleParams.gravity = Gravity.TOP;
        root.addView(titleTv, titleParams);

        // A 64 by 48 dp box pinned top-right, drawn above the full-width title bar that was added
        // before it.
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(dp(64), dp(48));
        closeParams.gravity = Gravity.TOP | Gravity.RIGHT;
        root.addView(closeTv, closeParams);

        // 让网页内容在标题栏下方开始，避免顶部第一行被遮挡
        webView.setPadding(0, dp(48), 0, 0);
        webView.setClipToPadding(false);

        setContentView(root);

        // 简单校验：仅允许 http/https
        String safeUrl = url;
        // A null or empty URL skips the check, stays empty and is never loaded.
        if (!TextUtils.isEmpty(safeUrl)) {
            try {
                Uri uri = Uri.parse(safeUrl);
                String scheme = uri.getScheme();
                // Any other scheme, or none at all, blanks the URL; a bare path with no scheme has
                // a null scheme and is blanked too, leaving the WebView empty under the title.
                if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                    safeUrl = "";
                }
            } catch (Exception e) {
                // A parse failure is treated like a rejected scheme, so nothing is loaded.
                safeUrl = "";
            }
        }

        if (!TextUtils.isEmpty(safeUrl)) {
            webView.loadUrl(safeUrl);
        }

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            WindowManager.LayoutParams lp = window.getAttributes();
            // Example: a 1080 by 2400 px screen gives a 993 by 1968 px window, because the int
            // cast truncates 993.6 and 1968.0.
            lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.92f);
            lp.height = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.82f);
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }
    }

    @Override
    public void dismiss() {
        // 先停止并销毁 WebView
        if (webView != null) {
            // Teardown runs before super.dismiss; once destroy is called the WebView must not be
            // used again, which is why the field is then cleared.
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.dismiss();
    }

    /**
     * Converts dp to pixels, rounding to nearest: with density 1.5, dp(48) = (int)(72 + 0.5) = 72
     * and dp(1) = (int)(1.5 + 0.5) = 2.
     */
    public final int dp(int dp) {
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
