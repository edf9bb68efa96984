/*
 * Shows a web page in a centred modal dialog sized to 92% by 82% of the screen, with a 48dp title
 * bar and a tap-to-close label laid over the top of a WebView. The constructor runs init, which
 * builds the view tree through createContentView before it sizes the window. createContentView
 * configures the WebView, stacks the title and close label above it in a FrameLayout, and loads
 * the URL only when buildSafeUrl accepts it as http or https. The WebView lives in mWebView until
 * dismiss tears it down and sets the field to null.
 */
package com.velsator.gamesdk.privacy;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

final class YMPrivacyWebDialog extends Dialog {

    /**
     * Created in createContentView and set to null by dismiss, so it is non-null only between
     * construction and the first dismissal.
     */
    private WebView mWebView;

    YMPrivacyWebDialog(Context context, String title, String url) {
        super(context);
        init(context, title, url);
    }

    private void init(Context context, String title, String url) {
        // Android requires window features to be requested before content is set, so this must
        // stay ahead of createContentView, which calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        createContentView(context, title, url);

        Window window = getWindow();

        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // The casts truncate, so on a 1080x2340 screen the window becomes (int) 993.6 = 993
            // wide and (int) 1918.8 = 1918 tall.
            int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.92f);
            int height = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.82f);
            layoutParams.width = width;
            layoutParams.height = height;
            layoutParams.gravity = Gravity.CENTER;
            window.setAttributes(layoutParams);
        }
    }

    private void createContentView(Context context, String title, String url) {
        FrameLayout rootView = new FrameLayout(context);
        mWebView = new WebView(context);
        TextView titleTextView = new TextView(context);
        TextView closeTextView = new TextView(context);
        
        titleTextView.setText(title);
        titleTextView.setTextSize(17);
        titleTextView.setTextColor(Color.parseColor("#111111"));
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setBackgroundColor(Color.WHITE);
        titleTextView.setPadding(0, 0, 0, 0);

        closeTextView.setText("关闭");
        closeTextView.setTextSize(14);
        closeTextView.setTextColor(Color.parseColor("#FF7A00"));
        closeTextView.setGravity(Gravity.CENTER);
        closeTextView.setBackgroundColor(Color.TRANSPARENT);
        closeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Runs only after mWebView is assigned above, because setupWebView reads that field.
        setupWebView();
        // A FrameLayout draws children in the order they are added, so the WebView added first
        // lies underneath the title and close label added after it.
        rootView.addView(
                mWebView,
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                )
        );
        FrameLayout.LayoutParams titleLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                dpToPx(48)
        );
        titleLayoutParams.gravity = Gravity.TOP;
        rootView.addView(titleTextView, titleLayoutParams);

        FrameLayout.LayoutParams closeLayoutParams = new FrameLayout.LayoutParams(
                dpToPx(64),
                dpToPx(48)
        );
        // The close label sits in the top-right corner over the title bar; being added last, it is
        // drawn above the title and gets touches in that corner first.
        closeLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        rootView.addView(closeTextView, closeLayoutParams);

        // The 48dp top padding matches the title bar height used above.
        mWebView.setPadding(0, dpToPx(48), 0, 0);
        mWebView.setClipToPadding(false);

        setContentView(rootView);

        // A null, empty or non-http(s) URL yields an empty string, so nothing is loaded and the
        // dialog shows only its bars over a blank WebView.
        String safeUrl = buildSafeUrl(url);

        if (!TextUtils.isEmpty(safeUrl)) {
            mWebView.loadUrl(safeUrl);
        }
    }

    private void setupWebView() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // With a WebViewClient set, links followed inside the page load in this WebView rather
        // than being handed to another app.
        mWebView.setWebViewClient(new WebViewClient());
    }

    private String buildSafeUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        try {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                return url;
            }
        } catch (Exception exception) {
            return "";
        }

        return "";
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: at density 1.5, 48dp gives 72
     * and 64dp gives 96.
     */
    private int dpToPx(int dp) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    @Override
    public void dismiss() {
        // The null check makes teardown run once; later dismiss calls go straight to the
        // superclass.
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }

        super.dismiss();
    }
}
