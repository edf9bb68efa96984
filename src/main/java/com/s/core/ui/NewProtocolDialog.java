/*
 * Passes four label-and-URL pairs to ProtocolDialog: policy, privacy, children's privacy and
 * third-party sharing. Any pair with an empty URL is not shown.
 */
package com.s.core.ui;

import android.content.Context;

/** The protocol dialog that also links the children's privacy policy and the third-party sharing list. */
public class NewProtocolDialog extends ProtocolDialog {

    public NewProtocolDialog(Context context, String policyUrl, String privacyUrl, String childPrivacyUrl,
                             String thirdShareListUrl, ProtocolResultListener listener) {
        super(context, listener, "s_protocol_policy", policyUrl, "s_protocol_privacy", privacyUrl,
                "s_protocol_child_privacy", childPrivacyUrl, "s_protocol_third_share", thirdShareListUrl);
    }
}
