package com.cydator.recordcore

import android.animation.ValueAnimator
import android.view.View

class ScaleUpdateListener(private val view: View) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // Needs a float animator; one value drives both axes, keeping the aspect ratio.
        val scaleValue = animation.animatedValue as Float
        view.scaleX = scaleValue
        view.scaleY = scaleValue
    }
}
