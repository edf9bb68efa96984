package com.cydator.sdk.feature.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

/** Holds the game's view in the float window. The game view only shows: taps go to the container. */
class GmSpaceGameFloatWindowContainerView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = true
}
