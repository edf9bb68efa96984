package com.cydator.recordcore

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.widget.ImageView

class ColorMatrixToggleListener(
    private val isPlaying: Boolean,
    private val animatorSet: AnimatorSet,
    private val colorMatrix: ColorMatrix,
    private val view: ImageView
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // isPlaying is fixed at construction, so false cancels the set on its first frame and true
        // never cancels it.
        if (!isPlaying) {
            animatorSet.cancel()
            return
        }
        val scale = animation.animatedValue as Float
        colorMatrix.setScale(scale, scale, scale, 1.0f)
        view.colorFilter = ColorMatrixColorFilter(colorMatrix)
    }
}
