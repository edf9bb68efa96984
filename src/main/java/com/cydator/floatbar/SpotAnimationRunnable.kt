/*
 * When run, plays one simulated click: a new SimulateClickPlayer is driven by a 500 ms animator
 * running from 0 to 1, and each frame reaches it through AnimatorCallback.
 */
package com.cydator.floatbar

import android.animation.ValueAnimator
import com.cydator.recordcore.AnimatorCallback
import com.cydator.recordcore.SimulateClickPlayer
import com.cydator.sdk.feature.model.GmNormalSimulateClickRecordModel
import com.cydator.sdk.feature.view.GmTouchSpotView
import kotlin.jvm.internal.Ref

class SpotAnimationRunnable(private val record: Ref.ObjectRef<GmNormalSimulateClickRecordModel>, private val differX: Ref.FloatRef, private val differY: Ref.FloatRef,
    private val spotView: GmTouchSpotView, private val callbackFunc: (()->Unit)?) : Runnable {
    override fun run() {
        val simulateClickPlayer = SimulateClickPlayer(record, differX, differY, spotView, callbackFunc)
        // This must run on a thread with a Looper, as ValueAnimator.start requires; the Ref
        // holders are handed to the player as the same shared objects, not copies.
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 500L
            addUpdateListener(AnimatorCallback(simulateClickPlayer))
        }.start()
    }
}
