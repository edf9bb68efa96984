package com.cydator.touch

import android.view.MotionEvent

/** A float window's touches; true takes the gesture over from the window's children. */
interface FloatTouchListener {
    fun onTouch(motionEvent: MotionEvent): Boolean
}
