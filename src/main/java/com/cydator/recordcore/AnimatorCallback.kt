/*
 * Passes the animated fraction of each ValueAnimator update to a Kotlin (Float) -> Unit callback.
 */
package com.cydator.recordcore

import android.animation.ValueAnimator

class AnimatorCallback(private val callback: Function1<Float, Unit>) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        callback.invoke(animation.animatedFraction)
    }
}
