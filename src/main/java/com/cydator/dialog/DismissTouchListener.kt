/*
 * Dismisses the bubble dialog on any touch event and consumes the event by returning true.
 */
package com.cydator.dialog

import android.view.MotionEvent
import android.view.View

class DismissTouchListener(private val dialog: BubbleDialogFragment) : View.OnTouchListener {
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        dialog.dismissAllowingStateLoss()
        return true
    }
}
