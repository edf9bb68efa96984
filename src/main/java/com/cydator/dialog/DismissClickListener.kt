/*
 * Click handler that closes the input dialog even if its state was already saved.
 */
package com.cydator.dialog

import android.view.View

// Closes the dialog on click.
internal class DismissClickListener(
    private val dialog: InputDialogFragment
) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismissAllowingStateLoss()
    }
}
