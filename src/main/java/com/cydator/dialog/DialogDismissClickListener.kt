/*
 * Click listener that dismisses the given InputDialogFragment, allowing state loss.
 */
package com.cydator.dialog

import android.view.View

internal class DialogDismissClickListener(private val dialog: InputDialogFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismissAllowingStateLoss()
    }
}
