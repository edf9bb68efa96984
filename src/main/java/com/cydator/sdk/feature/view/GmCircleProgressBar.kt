/*
 * Draws a progress ring starting at 12 o'clock. startProgress animates the progress value, and
 * each animation frame redraws the view. Progress is a plain float with no clamping, so values
 * above 100 just draw past a full circle.
 */
package com.cydator.sdk.feature.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/** A ring filled clockwise as its progress (0..100) grows. */
class GmCircleProgressBar(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var progress = 0f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        // The stroke width is 12 raw pixels, not dp, so the ring looks thinner on denser screens.
        strokeWidth = 12f
        color = Color.parseColor("#FF00BCC6")
    }
    private val oval = RectF()

    /** Runs the progress from from to to over ms, then onEnd (not when the view is removed first). */
    fun startProgress(from: Float, to: Float, ms: Long, onEnd: () -> Unit) {
        // Each call starts its own animator; nothing cancels one that is already running.
        ValueAnimator.ofFloat(from, to).apply {
            duration = ms
            addUpdateListener {
                progress = it.animatedValue as Float
                invalidate()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // The end callback runs only while the view is still attached, so onEnd never
                    // acts on a view that has been removed.
                    if (isAttachedToWindow) onEnd()
                }
            })
        }.start()
    }

    override fun onDraw(canvas: Canvas) {
        // The oval is inset by the stroke width so the ring stays inside the view's bounds.
        oval.set(paint.strokeWidth, paint.strokeWidth, width - paint.strokeWidth, height - paint.strokeWidth)
        // -90° puts the start at the top. Example: a progress of 50 sweeps 50 × 3.6 = 180°, half
        // the ring.
        canvas.drawArc(oval, -90f, progress * 3.6f, false, paint)
    }
}
