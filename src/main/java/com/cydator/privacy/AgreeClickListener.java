/*
 * Handles the agree button of the privacy dialog: when the dialog has a callback, it records
 * agreement for that callback's activity, logs it and tells the outer callback to continue, then
 * dismisses the dialog.
 */
package com.cydator.privacy;

import android.view.View;

import com.velsator.gamesdk.privacy.YMPrivacyManager;
import com.velsator.gamesdk.util.YMSdkLogger;

public class AgreeClickListener implements View.OnClickListener {

    public final PrivacyDialog dialog;

    public AgreeClickListener(PrivacyDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // 同意：记录同意状态并允许后续流程继续
        PrivacyDialog.DialogCallback dialogCallback = dialog.callback;
        if (dialogCallback != null) {
            // A non-null dialog callback is expected to be a PrivacyDialogCallback, because both
            // the activity and the outer callback are read from it.
            YMPrivacyManager.PrivacyDialogCallback privacyCallback = (YMPrivacyManager.PrivacyDialogCallback) dialogCallback;
            YMPrivacyManager.setAgreed(privacyCallback.activity, true);
            YMSdkLogger.d("用户已同意隐私协议");
            YMPrivacyManager.Callback callback = privacyCallback.callback;
            if (callback != null) {
                callback.onContinue();
            }
        }
        dialog.dismiss();
    }
}
