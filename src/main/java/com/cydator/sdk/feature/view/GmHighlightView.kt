package com.cydator.sdk.feature.view

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.cydator.toast.UiHelper

/**
 * A first-use hint over the activity: the screen dimmed except a highlighted rect, a tip beside it;
 * a tap removes it and runs clickCallback.
 */
class GmHighlightView(private val activity: Activity) : View(activity) {
    companion object {
        var clickCallback: (() -> Unit)? = null
    }

    private val rect = Rect()
    private var leftDiff = 0f
    var tip = ""
        private set
    private val dim = Paint().apply { color = Color.parseColor("#99000000") }
    private val frame = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 4f
        color = Color.WHITE
    }
    private val text = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textSize = UiHelper.dpToPx(14f, activity).toFloat()
    }

    /** dp the tip stands to the right of the rect's left edge. */
    fun setLeftDiff(dp: Float) {
        leftDiff = UiHelper.dpToPx(dp, activity).toFloat()
    }

    fun setGuildTip(tip: String) {
        this.tip = tip
    }

    /** Shows the hint around rect (screen coordinates). */
    fun highlight(rect: Rect) {
        this.rect.set(rect)
        (activity.window.decorView as ViewGroup).addView(this)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawRect(0f, 0f, width.toFloat(), rect.top.toFloat(), dim)
        canvas.drawRect(0f, rect.bottom.toFloat(), width.toFloat(), height.toFloat(), dim)
        canvas.drawRect(0f, rect.top.toFloat(), rect.left.toFloat(), rect.bottom.toFloat(), dim)
        canvas.drawRect(rect.right.toFloat(), rect.top.toFloat(), width.toFloat(), rect.bottom.toFloat(), dim)
        canvas.drawRect(rect, frame)
        canvas.drawText(tip, rect.left + leftDiff, rect.bottom + text.textSize * 1.5f, text)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_UP) {
            (parent as? ViewGroup)?.removeView(this)
            clickCallback?.invoke()
        }
        return true
    }
}
