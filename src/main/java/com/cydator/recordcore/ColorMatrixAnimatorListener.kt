package com.cydator.recordcore

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.widget.ImageView
import com.cydator.sdk.feature.model.GmSpaceLinkerConfig

class ColorMatrixAnimatorListener(
    private val gmSpaceLinkerConfig: GmSpaceLinkerConfig,
    private val animatorSet: AnimatorSet,
    private val colorMatrix: ColorMatrix,
    private val view: ImageView
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // playStatus is read on every frame, so turning playback off cancels the whole set, scale
        // animators included, mid-animation.
        if (!gmSpaceLinkerConfig.playStatus) {
            animatorSet.cancel()
            return
        }
        val scale = animation.animatedValue as Float
        // Scales R, G and B by one factor and keeps alpha: 0.5 halves brightness, 1.0 leaves the
        // image unchanged.
        colorMatrix.setScale(scale, scale, scale, 1.0f)
        view.colorFilter = ColorMatrixColorFilter(colorMatrix)
    }
}
