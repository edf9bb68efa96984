/*
 * Replays recorded taps and swipes. playClickRecord and playSwipeRecord block their caller with
 * Thread.sleep, and scaleDelay times those waits to follow the game speed. Every touch, spot pulse
 * and swipe animation step is posted to the main thread's Handler. Spots are looked up in
 * SpotViewRegistry by the record's tag, and records without a registered spot get no animation.
 */
package com.cydator.recordcore

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import com.cydator.floatbar.SpotAnimationRunnable
import com.cydator.sdk.feature.model.GmNormalSimulateClickRecordModel
import com.cydator.sdk.feature.model.GmSpaceLinkerConfig
import com.cydator.sdk.feature.view.GmTouchSpotView
import com.cydator.sdk.gamehelper.GameSpeedHelper
import kotlin.jvm.internal.Ref

/**
 * Replays tap spots into the game: the statics run on the replay thread and post each touch to
 * the main thread; an instance moves a swipe's spot and finger along the swipe, one animation
 * frame (fraction 0..1) at a time, and lifts the finger at 1.
 */
class SimulateClickPlayer(
    private val record: Ref.ObjectRef<GmNormalSimulateClickRecordModel>,
    private val differX: Ref.FloatRef,
    private val differY: Ref.FloatRef,
    private val spotView: GmTouchSpotView,
    private val callback: (() -> Unit)?
) : (Float) -> Unit {
    /**
     * Fixed when the player is built; every MOVE and the final UP from one player share it as
     * their down time.
     */
    private val downTime = SystemClock.uptimeMillis()

    override fun invoke(fraction: Float) {
        val model = record.element
        // Linear interpolation: with x 100, differX 300 and fraction 0.5, the spot sits at 250.
        val x = model.x + differX.element * fraction
        val y = model.y + differY.element * fraction
        spotView.moveCentre(x, y)
        // Any fraction below 1 sends a MOVE, and a fraction at or above 1 sends the UP.
        val action = if (fraction >= 1f) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE
        // Runs inline rather than being posted, unlike the static touch helper.
        TouchDispatcher(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0), null).run()
        if (fraction >= 1f) {
            // At the end the spot jumps back to the swipe's start, ready for the next replay.
            spotView.moveCentre(model.x, model.y)
            callback?.invoke()
        }
    }

    companion object {
        private val main = Handler(Looper.getMainLooper())
        private const val TAP_MILLIS = 50L
        private const val SWIPE_MILLIS = 500L

        /** A real-time wait matching ms of game time: shorter while the game runs faster. */
        fun scaleDelay(ms: Long): Long = (ms / GameSpeedHelper.getInstance().configWrapper.speed).toLong()

        /**
         * Each event is obtained now, on the calling thread with the current uptime, and
         * dispatched later by TouchDispatcher on the main thread.
         */
        private fun touch(action: Int, downTime: Long, x: Float, y: Float) =
            main.post(TouchDispatcher(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0), null))

        private fun tap(x: Float, y: Float, holdMillis: Long) {
            val downTime = SystemClock.uptimeMillis()
            touch(MotionEvent.ACTION_DOWN, downTime, x, y)
            // On the main thread this sleep would also hold back the posted DOWN, so both events
            // would arrive together.
            Thread.sleep(scaleDelay(holdMillis))
            touch(MotionEvent.ACTION_UP, downTime, x, y)
        }

        private fun pulse(config: GmSpaceLinkerConfig, record: GmNormalSimulateClickRecordModel, millis: Long) {
            // A record with no tag, or no registered tap spot, gets no pulse but is still tapped.
            val spot = SpotViewRegistry.getSpotView(record.tag ?: return) ?: return
            main.post(ScaleBrightnessRunnable(config, spot.icon, millis, floatArrayOf(1f, 1.2f, 1f), floatArrayOf(1f, 0.5f, 1f)))
        }

        /** Type 1 taps, 2 taps twice, 3 holds for longTime. */
        fun playClickRecord(config: GmSpaceLinkerConfig, record: GmNormalSimulateClickRecordModel) {
            // A tap holds 50 ms. A type 3 record holds longTime, so with a longTime of 1000 ms the
            // pulse lasts 1050 ms.
            val hold = if (record.type == 3) record.longTime else TAP_MILLIS
            // Posted before the tap so that the highlight and the DOWN start together.
            pulse(config, record, hold + TAP_MILLIS)
            tap(record.x, record.y, hold)
            if (record.type == 2) {
                // A double tap runs DOWN, a 50 ms hold, UP, a 50 ms gap, DOWN, a 50 ms hold and
                // UP, all scaled by game speed; any other type taps once.
                Thread.sleep(scaleDelay(TAP_MILLIS))
                tap(record.x, record.y, TAP_MILLIS)
            }
        }

        /** Puts the finger down at the start and swipes to the end over 500 ms. */
        fun playSwipeRecord(config: GmSpaceLinkerConfig, record: GmNormalSimulateClickRecordModel) {
            // A swipe with no tag or no registered swipe spot is skipped entirely, and no touch is
            // sent.
            val spot = SpotViewRegistry.getSwipeSpotView(record.tag ?: return) ?: return
            // Wrapped in Ref holders, the same types SimulateClickPlayer's constructor takes.
            val ref = Ref.ObjectRef<GmNormalSimulateClickRecordModel>().apply { element = record }
            // Deltas rather than end points: a swipe from (360, 1200) to (720, 1200) gives dx 360
            // and dy 0.
            val dx = Ref.FloatRef().apply { element = record.endX - record.x }
            val dy = Ref.FloatRef().apply { element = record.endY - record.y }
            // The DOWN is posted before the animation, so it reaches the main thread first.
            touch(MotionEvent.ACTION_DOWN, SystemClock.uptimeMillis(), record.x, record.y)
            main.post(SpotAnimationRunnable(ref, dx, dy, spot, null))
            // The replay thread waits 550 ms of game time, the swipe plus 50 ms, before the next
            // record, while the animation runs on the main thread.
            Thread.sleep(scaleDelay(SWIPE_MILLIS + TAP_MILLIS))
        }
    }
}
