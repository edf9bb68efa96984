/*
 * Handles the exit button. When a callback is present, it logs the refusal, tells the outer
 * callback to exit and finishes the callback's activity, then dismisses the dialog. Unlike the
 * agree path, no agreement state is written.
 */
package com.cydator.privacy;

import android.view.View;

import com.velsator.gamesdk.privacy.YMPrivacyManager;
import com.velsator.gamesdk.util.YMSdkLogger;

public class RejectClickListener implements View.OnClickListener {

    public final PrivacyDialog dialog;

    public RejectClickListener(PrivacyDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // 拒绝：通知外部并结束当前页面
        PrivacyDialog.DialogCallback dialogCallback = dialog.callback;
        if (dialogCallback != null) {
            YMPrivacyManager.PrivacyDialogCallback privacyCallback = (YMPrivacyManager.PrivacyDialogCallback) dialogCallback;
            YMSdkLogger.d("用户拒绝隐私协议");
            YMPrivacyManager.Callback callback = privacyCallback.callback;
            if (callback != null) {
                callback.onExit();
            }
            // Runs after onExit, and also when the outer callback is null, so the activity is
            // finished either way.
            privacyCallback.activity.finish();
        }
        dialog.dismiss();
    }
}
