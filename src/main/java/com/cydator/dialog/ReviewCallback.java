/*
 * Handles the network reply to a review code entered in ReviewCodeInputDialog. An exception shows
 * a submit-failed message. A null reply or a nonzero code shows an invalid-code message. Code 0
 * reports that the device is whitelisted for 24 hours, runs the dialog's static confirm hook and
 * closes the dialog.
 */
package com.cydator.dialog;

import com.cydator.callback.NetCallback;
import com.cydator.sdk.feature.model.GmResponseModel;
import com.cydator.toast.UiHelper;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ReviewCallback implements NetCallback {
    public final ReviewCodeInputDialog dialog;

    public ReviewCallback(ReviewCodeInputDialog reviewCodeInputDialog) {
        this.dialog = reviewCodeInputDialog;
    }

    @Override // com.cydator.callback.NetCallback
    public void onNetException(Exception exc) {
        UiHelper.showMessage("提交失败~", 0, 1);
    }

    @Override // com.cydator.callback.NetCallback
    public void onResult(Object obj) {
        GmResponseModel gmResponseModel = (GmResponseModel) obj;
        // Null is checked first, so a missing reply takes the invalid-code path rather than
        // throwing.
        if (gmResponseModel == null || gmResponseModel.getCode() != 0) {
            UiHelper.showMessage("审核码无效~", 0, 1);
            return;
        }
        UiHelper.showMessage("该设备已加白，可以进行方案查看审核，24 小时后需重新加白~", 0, 1);
        // The hook is a static field on the dialog class, so it may be unset; it runs before the
        // dialog is dismissed.
        Function0<Unit> function = ReviewCodeInputDialog.onConfirm;
        if (function != null) {
            function.invoke();
        }
        dialog.dismissAllowingStateLoss();
    }
}
