package com.cydator.recordcore

import android.animation.ValueAnimator
import android.view.View

class HeightUpdateListener(private val view: View) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The animator must produce Int values (ofInt); reassigning layoutParams is what triggers
        // the relayout.
        val animatedValue = animation.animatedValue as Int
        val params = view.layoutParams
        params.height = animatedValue
        view.layoutParams = params
    }
}
