package com.cydator.dialog

import android.view.View

// Fires the confirm callback, then closes the dialog.
internal class ConfirmClickListener(
    private val dialog: TipDialog
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The callback runs before dismissing. With no confirmCallback, the click only dismisses.
        TipDialog.config.confirmCallback?.invoke()
        dialog.dismissAllowingStateLoss()
    }
}
