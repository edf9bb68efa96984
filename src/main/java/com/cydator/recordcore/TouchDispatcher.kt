/*
 * Runnable that marks a MotionEvent as touchscreen input, dispatches it to the top activity's
 * decor view and then runs onDone. When there is no top activity, onDone still runs; an exception
 * is only printed.
 */
package com.cydator.recordcore

import android.app.Activity
import android.view.InputDevice
import android.view.MotionEvent
import com.cydator.sdk.common.base.lifecycle.GmLifecycleUtils

class TouchDispatcher(
    private val event: MotionEvent,
    private val onDone: (() -> Unit)?,
) : Runnable {
    override fun run() {
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN)
        try {
            val topActivity: Activity? = GmLifecycleUtils.getTopActivity()
            topActivity?.window?.decorView?.dispatchTouchEvent(event)
            onDone?.invoke()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
