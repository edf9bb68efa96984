/*
 * Runs a ValueAnimator over the given values, and ScaleUpdateListener applies each animated value
 * to the view. The animator starts at once and is not returned, so callers can't cancel it.
 */
package com.cydator.recordcore

import android.animation.ValueAnimator
import android.view.View

object AnimationHelper {
    /** Scales the view through the given scales (e.g. 1, 1.3, 1) over durationMs. */
    fun pulse(view: View, durationMs: Long, vararg scales: Float) {
        ValueAnimator.ofFloat(*scales).apply {
            duration = durationMs
            addUpdateListener(ScaleUpdateListener(view))
        }.start()
    }
}
