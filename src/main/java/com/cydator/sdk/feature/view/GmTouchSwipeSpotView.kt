package com.cydator.sdk.feature.view

import android.app.Activity
import android.view.ViewGroup
import com.cydator.sdk.feature.model.GmNormalSimulateClickRecordModel
import com.cydator.spot.SpotMoveListener

/** A swipe spot: this view is the start, end the spot the swipe runs to. */
class GmTouchSwipeSpotView(
    activity: Activity,
    record: GmNormalSimulateClickRecordModel,
    listener: SpotMoveListener
) : GmTouchSpotView(activity, record.x, record.y, 4, listener) {
    val end = GmTouchSpotView(activity, record.endX, record.endY, 4, object : SpotMoveListener {
        override fun updatePosition(x: Float, y: Float) {
            record.endX = x
            record.endY = y
        }

        override fun updatePosition(x: Float, y: Float, state: Int) = updatePosition(x, y)

        override fun updateSize(size: Int) {}
    })

    /** Takes both spots off the screen. */
    fun remove() {
        (parent as? ViewGroup)?.removeView(this)
        (end.parent as? ViewGroup)?.removeView(end)
    }
}
