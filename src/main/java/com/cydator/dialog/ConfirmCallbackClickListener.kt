/*
 * Runs the shared ResolutionTipDialog confirm callback, if one is set, then dismisses the given
 * dialog.
 */
package com.cydator.dialog

import android.view.View

class ConfirmCallbackClickListener(private val dialog: ResolutionTipDialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        ResolutionTipDialog.confirmCallback?.invoke()
        dialog.dismissAllowingStateLoss()
    }
}
