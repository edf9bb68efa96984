/*
 * AnimatorListenerAdapter's onAnimationEnd also runs after a cancel, so a cancelled pulse still
 * puts the spot back to scale 1 and removes the icon's colour filter.
 */
package com.cydator.recordcore

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.ViewGroup
import android.widget.ImageView
import com.cydator.sdk.feature.model.GmSpaceLinkerConfig

/** Puts a spot back to its size and brightness when its pulse ends or is cancelled. */
class ScaleEndListener(
    private val config: GmSpaceLinkerConfig,
    private val imageView: ImageView,
    private val parent: ViewGroup
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        parent.scaleX = 1f
        parent.scaleY = 1f
        imageView.clearColorFilter()
    }
}
