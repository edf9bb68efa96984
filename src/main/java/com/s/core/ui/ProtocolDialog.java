/*
 * Builds a dialog the user cannot cancel from a layout looked up by name. It fills its text view
 * with an intro and one clickable link per non-empty URL, then dismisses itself and reports agree
 * or decline to the listener. Resources are found by name at run time, so the layout, strings and
 * view ids must exist under those names in the app package.
 */
package com.s.core.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.s.core.common.SDataCenter;

/**
 * Asks the user to agree to the protocols: one link per protocol URL (opened in the browser),
 * and agree / decline buttons. It can't be cancelled; the choice goes to the listener.
 */
public class ProtocolDialog extends Dialog {

    private final ProtocolResultListener listener;
    private final String[] labelsAndUrls;

    /**
     * Watch the argument order: privacyUrl comes before policyUrl here, yet the policy link is
     * shown first.
     */
    public ProtocolDialog(Context context, String privacyUrl, String policyUrl, ProtocolResultListener listener) {
        this(context, listener, "s_protocol_policy", policyUrl, "s_protocol_privacy", privacyUrl);
    }

    /** labelsAndUrls: a link's string resource name, then its URL; links with no URL are left out. */
    protected ProtocolDialog(Context context, ProtocolResultListener listener, String... labelsAndUrls) {
        super(context);
        this.listener = listener;
        this.labelsAndUrls = labelsAndUrls;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setContentView(resId("layout", "s_protocol_dialog"));

        SpannableStringBuilder text = new SpannableStringBuilder(getContext().getString(resId("string", "s_protocol_intro")));
        // Steps over name and URL pairs; a trailing name without a URL is ignored, so three
        // entries give one pair.
        for (int i = 0; i + 1 < labelsAndUrls.length; i += 2) {
            if (!TextUtils.isEmpty(labelsAndUrls[i + 1])) {
                text.append("\n");
                int start = text.length();
                text.append(getContext().getString(resId("string", labelsAndUrls[i])));
                // The span covers only the label just appended, so tapping it opens that label's
                // URL.
                text.setSpan(new URLSpan(labelsAndUrls[i + 1]), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        TextView content = findViewById(resId("id", "s_protocol_content"));
        content.setText(text);
        // Without LinkMovementMethod the spans would be shown but would not respond to taps.
        content.setMovementMethod(LinkMovementMethod.getInstance());

        View agree = findViewById(resId("id", "s_protocol_agree"));
        agree.setBackgroundColor(SDataCenter.getInstance().getDialogMainColor());
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(true);
            }
        });
        findViewById(resId("id", "s_protocol_decline")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(false);
            }
        });
    }

    private void choose(boolean agreed) {
        // The dialog is already closed when the listener runs.
        dismiss();
        if (listener != null) {
            listener.ChosenResult(agreed);
        }
    }

    private int resId(String type, String name) {
        // getIdentifier gives 0 for a name that does not exist, and getString then throws
        // Resources.NotFoundException.
        return getContext().getResources().getIdentifier(name, type, getContext().getPackageName());
    }
}
