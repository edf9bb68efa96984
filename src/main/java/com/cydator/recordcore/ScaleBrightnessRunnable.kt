package com.cydator.recordcore

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.ColorMatrix
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.cydator.log.Logger
import com.cydator.sdk.feature.model.GmSpaceLinkerConfig

/**
 * Pulses the image's parent in scale and the image itself in brightness, with all three animators
 * sharing one duration.
 */
class ScaleBrightnessRunnable(
    private val gmSpaceLinkerConfig: GmSpaceLinkerConfig,
    private val imageView: ImageView,
    private val duration: Long,
    private val scaleParams: FloatArray,
    private val brightnessParams: FloatArray
) : Runnable {
    override fun run() {
        try {
            val animatorSet = AnimatorSet()
            // Scale is applied to the parent, not the ImageView; a parent that is not a ViewGroup
            // throws and lands in the catch below.
            val parent = imageView.parent as ViewGroup

            // scaleParams are keyframes shared by both axes, e.g. [1.0, 1.2, 1.0] grows by 20% and
            // returns.
            val scaleXAnimator = ObjectAnimator.ofFloat(parent, View.SCALE_X, *scaleParams)
            val scaleYAnimator = ObjectAnimator.ofFloat(parent, View.SCALE_Y, *scaleParams)

            val colorMatrix = ColorMatrix()
            // brightnessParams are color-matrix factors: 1.0 is unchanged, below 1.0 darker.
            val valueAnimator = ValueAnimator.ofFloat(*brightnessParams)

            valueAnimator.addUpdateListener(
                ColorMatrixAnimatorListener(gmSpaceLinkerConfig, animatorSet, colorMatrix, imageView)
            )

            animatorSet.playTogether(scaleXAnimator, scaleYAnimator, valueAnimator)
            animatorSet.setDuration(duration)
            animatorSet.addListener(ScaleEndListener(gmSpaceLinkerConfig, imageView, parent))
            animatorSet.start()
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.log(">>>>>>>>>>scaleBrightness 异常 " + e.message)
        }
    }
}
