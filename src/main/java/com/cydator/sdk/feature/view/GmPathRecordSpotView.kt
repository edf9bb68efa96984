package com.cydator.sdk.feature.view

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.cydator.callback.SpotViewCallback
import com.cydator.recordcore.RecordStore
import com.cydator.recordcore.TouchDispatcher
import com.cydator.sdk.feature.model.GmPathRecordModel

/**
 * Records the player's touch gestures (type 0) and replays them into the game (type 1), over the
 * game's screen, marking the last touch. A replay plays the gestures at their recorded times, then
 * once (playMode 0), loopCount times gapTime apart (1) or until stopped (2); pausing keeps its place.
 */
class GmPathRecordSpotView(activity: Activity, private val callback: SpotViewCallback) : View(activity) {
    /** 0 recording, 1 playing, 2 idle. */
    var recordMode = 2
    val recordModels = ArrayList<GmPathRecordModel>()
    var lastActionTime = 0L
    var recordStartTime = 0L
    private var models: List<GmPathRecordModel> = recordModels

    var isPlaying = false
    /** When a paused replay was resumed (elapsedRealtime), 0 once taken into account. */
    var resumeTime = 0L
    /** currentElapsed when the replay was paused. */
    var pausedElapsed = 0L
    var playMode = 0
    val playHandler = Handler(Looper.getMainLooper())
    val singlePlayRunnable = Runnable { step() }
    val countLoopRunnable = Runnable { step() }
    val timeLoopRunnable = Runnable { step() }

    private class Event(val offset: Long, val index: Int, val point: GmPathRecordModel.Point)

    private var events = listOf<Event>()
    private var passLength = 0L
    private var eventIndex = 0
    private var loopsDone = 0
    private var loopCount = 1
    private var gapTime = 0L
    private var passStart = 0L
    private var downTime = 0L
    private var dotX = -1f
    private var dotY = -1f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#8800BCC6") }

    /** ms into the current pass of the replay (negative while waiting between passes). */
    val currentElapsed: Long
        get() = SystemClock.elapsedRealtime() - passStart

    fun setType(type: Int) {
        recordMode = type
        when (type) {
            0 -> {
                recordModels.clear()
                recordStartTime = System.currentTimeMillis()
                lastActionTime = recordStartTime
            }
            1 -> startPlay()
            else -> stopPlay()
        }
    }

    fun setPathModel(list: List<GmPathRecordModel>) {
        models = list
    }

    /** Copies a touch that reached the game while recording. */
    fun recordTouchEvent(event: MotionEvent) {
        val action = event.actionMasked
        if (recordMode != 0 || action > MotionEvent.ACTION_CANCEL) return
        val now = System.currentTimeMillis()
        if (action == MotionEvent.ACTION_DOWN) {
            recordModels.lastOrNull()?.let { it.totalTime = now - it.startTime }
            recordModels += GmPathRecordModel().apply { startTime = now }
        }
        val model = recordModels.lastOrNull() ?: return
        model.points += GmPathRecordModel.Point().apply {
            this.action = action
            x = event.x
            y = event.y
            time = event.eventTime - event.downTime
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) lastActionTime = now
        mark(event.x, event.y)
    }

    private fun startPlay() {
        val record = RecordStore.currentRecord
        playMode = if (record == null) 0 else if (record.loopType == 0) 2 else 1
        loopCount = record?.loopCount ?: 1
        gapTime = record?.gapTime ?: 0L
        val list = ArrayList<Event>()
        var start = 0L
        models.forEachIndexed { index, model ->
            model.points.forEach { list += Event(start + it.time, index, it) }
            start += model.totalTime
        }
        events = list
        passLength = maxOf(start, list.lastOrNull()?.offset ?: 0L)
        eventIndex = 0
        loopsDone = 0
        resumeTime = 0L
        pausedElapsed = 0L
        passStart = SystemClock.elapsedRealtime()
        isPlaying = true
        playHandler.removeCallbacksAndMessages(null)
        playHandler.post(runnable())
    }

    private fun runnable() = when (playMode) {
        0 -> singlePlayRunnable
        1 -> countLoopRunnable
        else -> timeLoopRunnable
    }

    private fun step() {
        if (!isPlaying) return
        if (resumeTime != 0L) {
            passStart = resumeTime - pausedElapsed
            resumeTime = 0L
        }
        val elapsed = currentElapsed
        while (eventIndex < events.size && events[eventIndex].offset <= elapsed) dispatch(events[eventIndex++])
        when {
            eventIndex < events.size -> playHandler.postDelayed(runnable(), events[eventIndex].offset - elapsed)
            elapsed < passLength -> playHandler.postDelayed(runnable(), passLength - elapsed)
            else -> passDone()
        }
    }

    private fun dispatch(event: Event) {
        val point = event.point
        if (point.action == MotionEvent.ACTION_DOWN) {
            downTime = SystemClock.uptimeMillis()
            callback.onPointChanged(event.index + 1)
            callback.onRunStateChanged()
        }
        TouchDispatcher(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), point.action, point.x, point.y, 0), null).run()
        mark(point.x, point.y)
        if (point.action == MotionEvent.ACTION_UP) {
            val next = events.getOrNull(eventIndex)?.offset ?: passLength
            callback.onRunStateChanged()
            callback.onWaitStart(maxOf(0L, next - event.offset))
        }
    }

    private fun passDone() {
        loopsDone++
        if (playMode == 0 || (playMode == 1 && loopsDone >= loopCount)) {
            isPlaying = false
            callback.onRunFinished()
            return
        }
        eventIndex = 0
        passStart = SystemClock.elapsedRealtime() + gapTime
        callback.onWaitStart(gapTime)
        playHandler.postDelayed(runnable(), gapTime)
    }

    private fun stopPlay() {
        isPlaying = false
        playHandler.removeCallbacksAndMessages(null)
    }

    fun release() {
        stopPlay()
        recordMode = 2
    }

    private fun mark(x: Float, y: Float) {
        dotX = x
        dotY = y
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (recordMode != 2 && dotX >= 0) canvas.drawCircle(dotX, dotY, 30f, paint)
    }
}
