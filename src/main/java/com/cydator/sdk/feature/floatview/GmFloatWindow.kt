/*
 * Sends each MotionEvent to the FloatTouchListener. onInterceptTouchEvent leaves events to the
 * children until the listener returns true. From then on, onTouchEvent feeds the rest of the
 * gesture to the listener and always consumes it. Configuration changes are forwarded after the
 * normal handling.
 */
package com.cydator.sdk.feature.floatview

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.LinearLayout
import com.cydator.touch.FloatTouchListener

/**
 * A float window's root. Every touch goes to the touch listener first; once it returns true it
 * takes the gesture over from the children (a drag or a pinch). Configuration changes go to the
 * window that owns it.
 */
class GmFloatWindow(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    interface OnConfigurationChangedListener {
        fun onConfigurationChanged(newConfig: Configuration)
    }

    var onConfigurationChangedListener: OnConfigurationChangedListener? = null
    private var touchListener: FloatTouchListener? = null

    fun setTouchListener(listener: FloatTouchListener) {
        touchListener = listener
    }

    /**
     * With no listener set, nothing is intercepted and the children get every event.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = touchListener?.onTouch(ev) == true

    override fun onTouchEvent(event: MotionEvent): Boolean {
        touchListener?.onTouch(event)
        // Returns true even without a listener, so a DOWN that reaches this view is consumed and
        // the following MOVE and UP events arrive here too.
        return true
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        onConfigurationChangedListener?.onConfigurationChanged(newConfig)
    }
}
