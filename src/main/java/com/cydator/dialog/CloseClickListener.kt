/*
 * Dismisses the given dialog on any click, even after its state is saved.
 */
package com.cydator.dialog

import android.view.View

class CloseClickListener(private val dialog: ClickTypeDialog) : View.OnClickListener {
    public override fun onClick(v: View?) {
        this.dialog.dismissAllowingStateLoss()
    }
}
