/*
 * Click listener that dismisses the given PipGuideDialog, allowing state loss.
 */
package com.cydator.dialog

import android.view.View

class PipCloseClickListener(private val dialog: PipGuideDialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismissAllowingStateLoss()
    }

}
