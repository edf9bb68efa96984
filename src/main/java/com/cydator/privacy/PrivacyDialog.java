/*
 * Builds the consent dialog in code: a title, a scrolling body with two tappable policy links, and
 * agree and exit buttons stacked below. Touching outside, cancel and the back key are all
 * disabled, so the user leaves it through the two buttons, whose listeners read callback at click
 * time and then dismiss the dialog. Each link span holds the dialog weakly and opens a
 * PolicyWebDialog above it with the matching URL from policyUrls. The window background is
 * transparent so the rounded white root background shows through.
 */
package com.cydator.privacy;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;

/**
 * @Description: 用户协议&隐私协议弹窗
 */
public final class PrivacyDialog extends Dialog {

    /** 弹窗按钮回调的标记接口，点击时由按钮监听转换为具体实现使用 */
    public interface DialogCallback {
    }

    /**
     * Dereferenced by the link spans on every tap, so it must be non-null whenever a link can be
     * tapped.
     */
    public final PolicyUrls policyUrls;
    /**
     * May be null; both button listeners then skip logging and callbacks and only dismiss the
     * dialog.
     */
    public final DialogCallback callback;

    public PrivacyDialog(Context context, PolicyUrls policyUrls, DialogCallback callback) {
        super(context);
        this.policyUrls = policyUrls;
        this.callback = callback;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        // Together with the empty onBackPressed, this leaves the two buttons as the user's only
        // way to close the dialog.
        setCancelable(false);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(24);
        root.setPadding(pad, dp(20), pad, dp(20));

        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(12));
        root.setBackground(bg);

        TextView titleView = new TextView(context);
        titleView.setText("游戏用户协议及隐私保护指引");
        titleView.setTextSize(20);
        titleView.setTextColor(Color.parseColor("#111111"));
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(0, dp(8), 0, dp(16));
    root.addView(titleView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT));

        // 使用 ScrollView 包裹整个协议内容（正文 + 协议链接）
        ScrollView sv = new ScrollView(context);
        sv.setVerticalScrollBarEnabled(false);

        LinearLayout contentWrapper = new LinearLayout(context);
        contentWrapper.setOrientation(LinearLayout.VERTICAL);

        // 正文
        TextView bodyView = new TextView(context);
        bodyView.setText("感谢您使用本游戏，您使用本游戏前应当阅读并同意游戏用户协议及隐私保护指引，若您同意协议内容，才能享受我们提供的游戏服务；若您不同意，您可以选择退出游戏。");
        bodyView.setTextSize(16);
        bodyView.setTextColor(Color.parseColor("#333333"));
        bodyView.setLineSpacing(dp(4), 1.2f);
        bodyView.setPadding(dp(4), 0, dp(4), dp(16));
        contentWrapper.addView(bodyView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // 协议链接：点击查看《用户协议》及《隐私政策》
        TextView linkView = new TextView(context);
        String linkText = "点击查看《用户协议》及《隐私政策》";
        SpannableString ss = new SpannableString(linkText);
        // Spans are placed by searching linkText, so each target must appear in it verbatim; a
        // target that is not found is skipped without error and stays plain text.
        addLinkSpan(ss, linkText, "《用户协议》", true);
        addLinkSpan(ss, linkText, "《隐私政策》", false);
        linkView.setText(ss);
        linkView.setTextSize(16);
        linkView.setTextColor(Color.parseColor("#666666"));
        linkView.setLinkTextColor(Color.parseColor("#FF7A00"));
        // LinkMovementMethod routes taps to the ClickableSpans; without it the links would draw
        // but not respond. The transparent highlight removes the tap highlight.
        linkView.setMovementMethod(LinkMovementMethod.getInstance());
        linkView.setHighlightColor(Color.TRANSPARENT);
        linkView.setPadding(dp(4), 0, dp(4), dp(24));
        contentWrapper.addView(linkView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

    // 将滚动内容放入 ScrollView，并填充可用空间
    sv.addView(contentWrapper);
    // Height 0 with weight 1 sizes the ScrollView from the vertical space left after the title and
    // buttons are measured, so a long body scrolls within it.
    LinearLayout.LayoutParams svParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        0,
        1f);
    root.addView(sv, svParams);

        // 按钮：同意并继续游戏
        Button agreeBtn = createButton(context, "同意并继续游戏", "#FF7A00");
    LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dp(50));
    // 滚动内容与按钮之间间距
    btnParams.topMargin = dp(8);
    // 同意与退出按钮之间间距
    btnParams.bottomMargin = dp(12);
        root.addView(agreeBtn, btnParams);

    // 按钮：退出游戏
        Button rejectBtn = createButton(context, "退出游戏", "#999999");
    root.addView(rejectBtn, new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, dp(50)));

        // Both listeners get this dialog and read its callback field only when clicked.
        agreeBtn.setOnClickListener(new AgreeClickListener(this));
        rejectBtn.setOnClickListener(new RejectClickListener(this));

        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.92f);
            // Only the width is fixed: 92% of the screen, so a 1080 px wide screen gives 993 px.
            // The height follows the content.
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }
    }

    @Override
    public void onBackPressed() {
        // 禁止返回键，必须做出选择
    }

    /**
     * Returns a rounded, filled button and leaves the layout params to the caller; bgHex must be a
     * color string that Color.parseColor accepts, or it throws IllegalArgumentException.
     */
    public final Button createButton(Context ctx, String text, String bgHex) {
        Button btn = new Button(ctx);
        btn.setText(text);
        btn.setTextSize(18);
        btn.setTextColor(Color.WHITE);
        btn.setGravity(Gravity.CENTER);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor(bgHex));
        bg.setCornerRadius(dp(22));
        btn.setBackground(bg);
        btn.setPadding(0, dp(14), 0, dp(14));
        return btn;
    }

    /** dp -> px */
    public final int dp(int dp) {
        // Same rounding as in PolicyWebDialog: with density 3.0, dp(24) = (int)(72 + 0.5) = 72.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Only the first match of target gets a span, because the position comes from indexOf.
     * Example: in the link text, 《用户协议》 starts at index 4 and is 6 chars long, so its span covers
     * 4 to 10; 《隐私政策》 covers 11 to 17. With EXCLUSIVE_EXCLUSIVE, text inserted at either edge
     * stays outside the span.
     */
    public final void addLinkSpan(SpannableString ss, String source, String target, boolean isUser) {
        int start = source.indexOf(target);
        if (start < 0) return;
        int end = start + target.length();
        ClickableSpan span = new PolicyLinkSpan(this, isUser);
        ss.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /** 协议点击 Span */
    public static final class PolicyLinkSpan extends ClickableSpan {

        /**
         * Held weakly so the span does not keep the dialog alive; once the reference is cleared, a
         * tap does nothing.
         */
        public final WeakReference<PrivacyDialog> dialogRef;
        /**
         * True selects the user-agreement title and URL, false selects the privacy-policy ones.
         */
        public final boolean isUserAgreement;

        public PolicyLinkSpan(PrivacyDialog dialog, boolean isUserAgreement) {
            this.dialogRef = new WeakReference<>(dialog);
            this.isUserAgreement = isUserAgreement;
        }

        @Override
        public void onClick(View widget) {
            PrivacyDialog dialog = dialogRef.get();
            if (dialog == null) return;
            String title = isUserAgreement ? "用户协议" : "隐私政策";
            String url = isUserAgreement ? dialog.policyUrls.userAgreementUrl : dialog.policyUrls.privacyPolicyUrl;
            // If building or showing the web dialog throws, the user sees a short toast naming the
            // page instead of the exception propagating.
            try {
                new PolicyWebDialog(dialog.getContext(), title, url).show();
            } catch (Exception e) {
                Toast.makeText(dialog.getContext(), title + "链接无法打开", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Super sets the paint to the link color with an underline; the next lines then force
            // the accent color, so span color does not depend on the TextView's link color.
            super.updateDrawState(ds);
            ds.setColor(Color.parseColor("#FF7A00"));
            ds.setUnderlineText(true);
        }
    }
}
