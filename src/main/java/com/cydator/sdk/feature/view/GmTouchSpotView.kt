package com.cydator.sdk.feature.view

import android.app.Activity
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.ImageView
import com.cydator.sdk.feature.model.GmSpaceLinkerConfig
import com.cydator.spot.SpotMoveListener
import com.cydator.toast.UiHelper

/**
 * A tap spot on the game's screen, centred on x, y; dragging it moves it and tells the listener
 * its new centre (state is handed on with the final position). While the spots replay it lets
 * touches through.
 */
open class GmTouchSpotView(
    activity: Activity,
    x: Float,
    y: Float,
    private val state: Int,
    private val listener: SpotMoveListener
) : FrameLayout(activity) {
    var config: GmSpaceLinkerConfig? = null
    private val size = UiHelper.dpToPx(48f, activity)
    val icon: ImageView
    private var lastX = 0f
    private var lastY = 0f

    init {
        UiHelper.inflateLayout("gamehelper_touch_spot", this)
        icon = UiHelper.findWidgetView(this, "gamehelper_touch_spot_icon") as ImageView
        layoutParams = LayoutParams(size, size)
        moveCentre(x, y)
        listener.updateSize(size)
    }

    fun moveCentre(x: Float, y: Float) {
        this.x = x - size / 2f
        this.y = y - size / 2f
    }

    /** While its spots replay, touches go through to the game. */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (config?.playStatus == true) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.rawX
                lastY = event.rawY
            }
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                x += event.rawX - lastX
                y += event.rawY - lastY
                lastX = event.rawX
                lastY = event.rawY
                val cx = x + size / 2f
                val cy = y + size / 2f
                listener.updatePosition(cx, cy)
                if (event.actionMasked == MotionEvent.ACTION_UP) listener.updatePosition(cx, cy, state)
            }
        }
        return true
    }
}
