/*
 * The manager owns one view tree, built on the first show and kept until destroy. show, hide and
 * isShowing only toggle or read that tree's visibility. destroy detaches the tree and drops it, so
 * the next show builds it again and starts a new theme load. Theme loading runs on its own thread
 * and reaches the manager through FloatingThemeCallback. For that path the icon view and the
 * loading flag are public.
 */
package com.velsator.gamesdk.floating;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydator.box.GameHelperBoxDialog;
import com.cydator.floatingtheme.ThemeApi;
import com.cydator.floatingtheme.ThemeLoadTask;
import com.cydator.floatpanel.FloatPanelManager;
import com.cydator.sdk.common.base.inerface.GmtFeature;
import com.velsator.gamesdk.YMGameAPP;

/**
 * 悬浮球：显示在游戏 Activity 内容之上，首次显示时加载后台主题（图标与气泡）。A tap opens the game
 * helper's box, its tiles the features the helper config switches on; the ball up turns the helper's
 * float panels on (FloatPanelManager.floatBarEnabled).
 */
public final class YMFloatingWindowManager {

    /** Handed to ThemeLoadTask; ThemeApplyTask reaches the manager through it. */
    public static final class FloatingThemeCallback implements ThemeApi.ThemeCallback {
        /**
         * The back reference the theme side uses to reach this manager's public icon view and
         * loading flag.
         */
        public final YMFloatingWindowManager manager;

        FloatingThemeCallback(YMFloatingWindowManager manager) {
            this.manager = manager;
        }
    }

    /**
     * Fixed at construction; the constructor's cast throws ClassCastException when the context is
     * not an Activity.
     */
    private final Activity mActivity;
    private FrameLayout mFloatingView;
    /**
     * Null before the first show and again after destroy.
     */
    public ImageView mFloatingIconView;
    private TextView mBadgeView;
    /**
     * Set true when a theme load starts; nothing in this file sets it back to false.
     */
    public boolean mThemeLoading;

    private YMFloatingWindowManager(Context context) {
        mActivity = (Activity) context;
    }

    /** The context must be the game's Activity: the ball is added over its content. */
    public static YMFloatingWindowManager create(Context context, YMGameAPP app) {
        return new YMFloatingWindowManager(context);
    }

    public void show() {
        if (mFloatingView == null) {
            // 48 dp in pixels, with the fraction cut off. For example, density 2.0 gives 96 px and
            // density 1.5 gives 72 px.
            int size = (int) (48 * mActivity.getResources().getDisplayMetrics().density);
            mFloatingView = new FrameLayout(mActivity);
            mFloatingIconView = new ImageView(mActivity);
            GradientDrawable ball = new GradientDrawable();
            ball.setShape(GradientDrawable.OVAL);
            // A filled oval drawn in code, so the ball is visible before any theme has loaded.
            ball.setColor(Color.parseColor("#FF7A00"));
            mFloatingIconView.setImageDrawable(ball);
            mFloatingView.addView(mFloatingIconView, new FrameLayout.LayoutParams(size, size));
            mBadgeView = new TextView(mActivity);
            mBadgeView.setTextSize(10);
            // Hidden until updateBadge gets enabled data with non-empty text.
            mBadgeView.setVisibility(View.GONE);
            // Pinned to the top-end corner of the frame, over the icon.
            mFloatingView.addView(mBadgeView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            // The ball is added to the activity's content frame, at the start edge and centred
            // vertically. It is added only once per build, so repeated shows do not stack views.
            ViewGroup content = mActivity.findViewById(android.R.id.content);
            content.addView(mFloatingView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
            mFloatingView.setOnClickListener(v -> {
                // The dialog's static feature list is reassigned on every tap, before the dialog
                // is created, so each new dialog sees the current value.
                GameHelperBoxDialog.featureList = GmtFeature.values();
                new GameHelperBoxDialog().show(mActivity.getFragmentManager(), "gameHelperBox");
            });
            // A static flag, set each time the view is built; nothing here clears it, and destroy
            // leaves it as it is.
            FloatPanelManager.floatBarEnabled = true;
            mThemeLoading = true;
            // Runs off the UI thread on a thread named "YMFloatTheme", once per view build.
            new Thread(new ThemeLoadTask(mActivity, new FloatingThemeCallback(this)), "YMFloatTheme").start();
        }
        // Runs on every call, so a hidden ball becomes visible again without being rebuilt.
        mFloatingView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (mFloatingView != null) {
            mFloatingView.setVisibility(View.GONE);
        }
    }

    public void destroy() {
        // The parent check keeps destroy callable before show, or twice in a row.
        if (mFloatingView != null && mFloatingView.getParent() != null) {
            ((ViewGroup) mFloatingView.getParent()).removeView(mFloatingView);
        }
        mFloatingView = null;
        mFloatingIconView = null;
    }

    public boolean isShowing() {
        return mFloatingView != null && mFloatingView.getVisibility() == View.VISIBLE;
    }

    /** Applies the server badge; null (a failed theme) keeps the current one. */
    public void updateBadge(ThemeApi.ThemeData data) {
        // A no-op before the first show, when the badge view does not exist yet.
        if (data == null || mBadgeView == null) {
            return;
        }
        mBadgeView.setText(data.badgeText);
        // Missing or malformed colours fall back to white text on a red background.
        mBadgeView.setTextColor(parseColor(data.badgeColor, Color.WHITE));
        mBadgeView.setBackgroundColor(parseColor(data.badgeBackgroundColor, Color.RED));
        // Shown only when the badge is enabled and has text; with badgeEnable true and empty text
        // it stays hidden.
        mBadgeView.setVisibility(data.badgeEnable && !TextUtils.isEmpty(data.badgeText) ? View.VISIBLE : View.GONE);
    }

    /**
     * Catching RuntimeException covers both a badly formed colour string and a null one.
     */
    private static int parseColor(String value, int fallback) {
        try {
            return Color.parseColor(value);
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
