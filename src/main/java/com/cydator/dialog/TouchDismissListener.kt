package com.cydator.dialog

import android.view.MotionEvent
import android.view.View

// Dismisses the dialog on any touch event and consumes it.
internal class TouchDismissListener(
    private val dialog: BubbleTipDialog
) : View.OnTouchListener {
    /**
     * Returning true consumes every touch, ACTION_DOWN included, so no other handler of the event
     * sees it.
     */
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        dialog.dismissAllowingStateLoss()
        return true
    }
}
