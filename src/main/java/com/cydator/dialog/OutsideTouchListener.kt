/*
 * Dismisses the bubble dialog on every touch it receives, returning true so the event is consumed.
 */
package com.cydator.dialog

import android.view.MotionEvent
import android.view.View

class OutsideTouchListener(private val dialog: BubbleDialogFragment) : View.OnTouchListener {
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        dialog.dismissAllowingStateLoss()
        return true
    }
}
