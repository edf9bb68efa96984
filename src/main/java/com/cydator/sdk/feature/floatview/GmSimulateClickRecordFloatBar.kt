/*
 * Shows a floating bar as an application panel window over the host activity and runs recording
 * and replaying of touch paths through an integer state: 1 idle, 2 recording or waiting on a
 * scheduled start, 3 recorded, 4 running. build stores the host activity in the companion and then
 * constructs the bar. setup adds the window and wraps the host window callback so host touches
 * pass through SpotViewOwner. Button handlers call the companion functions, which change state,
 * reset views and call updateButtons. RecordStore.currentRecord carries the record between
 * recording, running and closing, and the spot view reports progress back through the
 * SpotViewCallback overrides.
 */
package com.cydator.sdk.feature.floatview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.graphics.PixelFormat
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.SystemClock
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.cydator.callback.SpotViewCallback
import com.cydator.dialog.SimulateClickSettingDialog
import com.cydator.floatbar.FloatBarCloseHandler
import com.cydator.floatbar.FloatBarLoadRecordAction
import com.cydator.floatbar.FloatBarPlayClickHandler
import com.cydator.floatbar.FloatBarRecordClickHandler
import com.cydator.floatbar.FloatBarSettingClickHandler
import com.cydator.floatbar.FloatBarStartRecordAction
import com.cydator.floatbar.FloatBarStartRecordClickHandler
import com.cydator.floatbar.HighlightClickCallback
import com.cydator.floatbar.SpotViewOwner
import com.cydator.floatpanel.FloatPanelManager
import com.cydator.recordcore.DisplayUtils
import com.cydator.recordcore.RecordStore
import com.cydator.recordcore.WindowCallbackRegistry
import com.cydator.recordcore.WindowCallbackRegistry.WindowCallbackWrapper
import com.cydator.sdk.common.base.lifecycle.GmLifecycleUtils
import com.cydator.sdk.feature.model.GmPathRecordList
import com.cydator.sdk.feature.utils.GmSpaceRuleSpUtils
import com.cydator.sdk.feature.view.GmCircleProgressBar
import com.cydator.sdk.feature.view.GmHighlightView
import com.cydator.sdk.feature.view.GmPathRecordSpotView
import com.cydator.toast.UiHelper
import java.lang.ref.WeakReference
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * The same instance is the window content and an application-wide lifecycle listener; setup
 * registers it and only close unregisters it.
 */
class GmSimulateClickRecordFloatBar : LinearLayout,
    SpotViewCallback, Application.ActivityLifecycleCallbacks {
    companion object {
        /**
         * Host activity shared by every bar. build must assign it before any constructor runs,
         * because setup reads it for the window token and the spot view, and reading an unassigned
         * lateinit throws.
         */
        lateinit var mContext: WeakReference<Activity>

        /**
         * When true, setup loads RecordStore.currentRecord into the spot view and starts in state
         * 3 instead of 1, and updateButtons skips the hint chain for state 3.
         */
        @JvmField
        var isLoadBy: Boolean = false

        /**
         * Read by close: when true, the general float view is shown again after the bar is
         * removed.
         */
        @JvmField
        var isShowTip: Boolean = true

        /**
         * Invoked by close with the current record before that record's list is cleared and the
         * record is set to null.
         */
        @JvmField
        var itemAdd2PathCallback: ((GmPathRecordList?) -> Unit)? = null

        /**
         * Assigns the shared companion settings first and only then constructs, because setup
         * reads mContext and isLoadBy during construction; a later build overwrites these statics
         * for all bars.
         */
        fun build(
            activity: Activity,
            isLoadBy: Boolean = false,
            isShowTip: Boolean = true, itemAdd2PathCallback: ((GmPathRecordList?) -> Unit)? = null
        ): GmSimulateClickRecordFloatBar {
            mContext = WeakReference(activity)
            this.isLoadBy = isLoadBy
            this.itemAdd2PathCallback = itemAdd2PathCallback
            this.isShowTip = isShowTip
            return GmSimulateClickRecordFloatBar(activity)
        }

        // 关闭悬浮条并释放录制内容
        @JvmStatic
        fun close(bar: GmSimulateClickRecordFloatBar) {
            itemAdd2PathCallback?.invoke(RecordStore.currentRecord)
            // The immediate removal detaches the bar from the window before the entry panel or
            // float view below is shown.
            bar.windowManager.removeViewImmediate(bar)
            // A record that passes isVerify reopens the verify entry on the bar's activity.
            if (RecordStore.currentRecord?.isVerify() == true) {
                FloatPanelManager.openEntry(bar.context as Activity, FloatPanelManager.verifyEntry)
            }
            RecordStore.currentRecord?.getRecordModelList()?.clear()
            RecordStore.currentRecord = null
            // Stops the record, run and countdown timers, which all post to this one handler.
            bar.handler.removeCallbacksAndMessages(null)
            // The host activity must still be reachable here; the !! unwrap throws otherwise.
            val activity = mContext.get()!!
            // The map is keyed by activity class name, the same kind of key setup registers under.
            FloatPanelManager.simulateClickFloatBars.remove(activity.javaClass.name)
            if (isShowTip) {
                FloatPanelManager.showFloatView(bar.context as Activity, false, null)
            }
            // The spot view lives in the host decor view, not in the bar's window, so it has to be
            // detached on its own.
            val spotView = bar.pathRecordSpotView
            if (spotView.parent != null) {
                (spotView.parent as ViewGroup).removeView(spotView)
            }
            bar.waitAnimator?.cancel()
            bar.pathRecordSpotView.release()
            // Balances the registration done in setup.
            GmLifecycleUtils.application.unregisterActivityLifecycleCallbacks(bar)
            // Undoes the wrapping from setup by restoring the wrapped callback, only when the
            // current callback is still a WindowCallbackWrapper.
            val hostWindow = (bar.context as Activity).window
            (hostWindow.callback as? WindowCallbackWrapper)?.let { hostWindow.callback = it.wrappedCallback }
        }

        // 运行、暂停或继续
        @JvmStatic
        fun togglePlay(bar: GmSimulateClickRecordFloatBar) {
            // A scheduled run type on a recorded bar starts a countdown instead of running. The
            // check reads the run type from RecordStore.currentRecord, not from the runType field,
            // and a null record counts as 0, an immediate run.
            if ((RecordStore.currentRecord?.getRunType() ?: 0) != 0 && bar.state == 3) {
                // 定时运行，先倒计时
                bar.loopPending = true
                // State 2 with loopPending set makes finishRecord treat the end button as
                // cancelling the countdown rather than saving a new recording.
                bar.state = 2
                bar.updateButtons()
                // countdownTimer takes 1000 off this per tick and calls startRun once it reaches
                // zero or below.
                bar.countdownMillis = RecordStore.currentRecord?.getCountDownTimeMillis() ?: 10L
                bar.handler.post(bar.countdownTimer)
            } else {
                val state = bar.state
                // From the recorded state, when not running, a fresh run starts immediately.
                if (state == 3 && !bar.isRunning) {
                    bar.startRun()
                } else if (state == 4) {
                    bar.isRunning = !bar.isRunning
                    val spotView = bar.pathRecordSpotView
                    if (bar.isRunning) {
                        spotView.isPlaying = true
                        // Marks the resume moment for the spot view, paired with pausedElapsed
                        // saved on pause.
                        spotView.resumeTime = SystemClock.elapsedRealtime()
                        // Reposts the runnable matching the spot view's play mode: 0 single pass,
                        // 1 count loop, 2 time loop; any other value posts nothing.
                        when (spotView.playMode) {
                            0 -> spotView.playHandler.post(spotView.singlePlayRunnable)
                            1 -> spotView.playHandler.post(spotView.countLoopRunnable)
                            2 -> spotView.playHandler.post(spotView.timeLoopRunnable)
                        }
                        // Resumes the wait-progress animation from onWaitStart, if one exists.
                        bar.waitAnimator?.resume()
                        bar.progressBar.progressDrawable =
                            UiHelper.getDrawable("gamehelper_layer_list_progress_drawable")
                        bar.playPauseImg.setImageDrawable(UiHelper.getDrawable("gamehelper_icon_stop"))
                        bar.playPauseTv.text = "暂停"
                        // Removing first keeps a single loopTimer chain, so the run clock ticks
                        // once a second and not twice.
                        bar.handler.removeCallbacks(bar.loopTimer)
                        bar.handler.post(bar.loopTimer)
                    } else {
                        spotView.isPlaying = false
                        // Clearing the play handler drops any pending step, which is why resume
                        // has to repost a runnable.
                        spotView.playHandler.removeCallbacksAndMessages(null)
                        // Saves how far playback had got, for use on resume.
                        spotView.pausedElapsed = spotView.currentElapsed
                        bar.waitAnimator?.pause()
                        bar.progressBar.progressDrawable =
                            UiHelper.getDrawable("gamehelper_layer_list_progress_pause_drawable")
                        // Freezes the run clock; loopElapsedMillis keeps its value, so resume
                        // continues counting from it.
                        bar.handler.removeCallbacks(bar.loopTimer)
                        bar.playPauseImg.setImageDrawable(UiHelper.getDrawable("gamehelper_icon_start"))
                        bar.playPauseTv.text = "继续"
                    }
                    // The tip resets on both pause and resume; onRunStateChanged later sets the
                    // running text.
                    bar.progressBarTip.text = "等待执行中"
                }
            }
        }

        // 结束录制或结束运行
        @JvmStatic
        fun finishRecord(bar: GmSimulateClickRecordFloatBar) {
            // Only states 2 and 4 change state here; from 1 or 3 the buttons just refresh and the
            // timers stop.
            val state = bar.state
            if (state == 2 || state == 4) {
                if (state == 2) {
                    // With loopPending set, state 2 means the countdown before a scheduled run, so
                    // no recording is saved.
                    if (!bar.loopPending) {
                        val spotView = bar.pathRecordSpotView
                        // Type 2 is the same type onRunFinished sets once playback ends.
                        spotView.setType(2)
                        // Time from the spot view's last action to this tap, stored as the
                        // record's end remaining time.
                        val endRemainTime = System.currentTimeMillis() - spotView.lastActionTime
                        val list = GmPathRecordList()
                        list.setPathRecord(true)
                        // Copies the spot view's list, so later changes to recordModels do not
                        // alter the saved record.
                        list.setRecordModelList(ArrayList(spotView.recordModels))
                        list.setEndRemainTime(endRemainTime)
                        val currentTimeMillis = System.currentTimeMillis()
                        // The last action's total time is closed off at this tap; with no actions
                        // this is skipped.
                        if (!spotView.recordModels.isEmpty()) {
                            val recordModels = spotView.recordModels
                            val model = recordModels[recordModels.size - 1]
                            model.setTotalTime(currentTimeMillis - model.getStartTime())
                        }
                        // Example: recording started at 10000 ms and ends at 25000 ms, so the
                        // total time is 15000.
                        list.setTotalTime(currentTimeMillis - spotView.recordStartTime)
                        UiHelper.debugLog(">>>>>>>>>> 结束录制 总时长：" + list.getTotalTime())
                        // The default name counts the saved lists plus one; with two saved it
                        // becomes 默认方案3.
                        list.setName("默认方案" + (GmSpaceRuleSpUtils.getAllRecordList().size + 1))
                        RecordStore.currentRecord = list
                    }
                } else {
                    // After a run, the used spot view is released and replaced by a fresh one
                    // loaded with the same record's actions and attached to the top activity's
                    // decor view.
                    bar.pathRecordSpotView.release()
                    val activity = mContext.get()
                    if (activity != null) {
                        val spotView = GmPathRecordSpotView(activity, bar)
                        bar.pathRecordSpotView = spotView
                        spotView.setPathModel(
                            RecordStore.currentRecord?.getRecordModelList() ?: ArrayList()
                        )
                        bar.attachSpotView()
                    }
                }
                // True only when a record exists and its list is empty; a null record counts as
                // not empty and leads to state 3.
                val isEmpty = RecordStore.currentRecord?.getRecordModelList()?.isEmpty() == true
                if (isEmpty) {
                    // Nothing was recorded, so the bar returns to idle and the record clock
                    // restarts from zero.
                    bar.state = 1
                    bar.elapsedMillis = 0L
                } else {
                    bar.state = 3
                }
                // Run flags and progress views go back to their idle values on both the recording
                // and the running path.
                bar.isRunning = false
                bar.loopPending = false
                bar.progressBar.progress = 0
                bar.waitAnimator?.cancel()
                bar.progressBarTip.text = "等待执行中"
                bar.progressBarPoint.text = "1"
                // Loop type 0 shows only the clock; other loop types prefix iteration 1 of the
                // loop count, e.g. 1/5.
                bar.tipTv.text = if (bar.loopType == 0) {
                    "已运行 00:00:00"
                } else {
                    "1/" + (RecordStore.currentRecord?.getLoopCount() ?: 1) + " 已运行 00:00:00"
                }
            }
            // Runs for every state, so buttons refresh even when nothing changed.
            bar.updateButtons()
            // Stops every timer on the handler, including a pending countdown, after the new state
            // is set.
            bar.handler.removeCallbacksAndMessages(null)
            // Idle shows no play button, so its icon and label are left alone.
            if (bar.state != 1) {
                bar.playPauseImg.setImageDrawable(UiHelper.getDrawable("gamehelper_icon_start"))
                bar.updatePlayPauseView(bar.playPauseTv)
            }
        }

        @JvmStatic
        fun showSettingDialog(bar: GmSimulateClickRecordFloatBar) {
            val activity = mContext.get()
            if (activity != null) {
                // Set before showing, so the dialog has the action bound to this bar.
                SimulateClickSettingDialog.saveCallback = FloatBarLoadRecordAction(bar)
                // Uses the host activity's platform fragment manager.
                SimulateClickSettingDialog().show(
                    activity.fragmentManager,
                    "simulate_click_record_setting_dialog"
                )
            }
        }

        // 倒计时结束或跳过后开始录制
        @JvmStatic
        fun startRecord(bar: GmSimulateClickRecordFloatBar, countDownView: View) {
            // Recording state: updateButtons shows the end and timer views and may show the
            // end-record hint.
            bar.state = 2
            bar.updateButtons()
            // Called from both the countdown completion and the skip button, so the overlay may
            // already be detached.
            if (countDownView.parent != null) {
                (countDownView.parent as ViewGroup).removeView(countDownView)
            }
            // Type 0 is set for recording; startRun sets 1 and the finish paths set 2.
            bar.pathRecordSpotView.setType(0)
            bar.attachSpotView()
            // Starts the once-a-second record clock, counting up from elapsedMillis.
            bar.handler.post(bar.elapsedTimer)
        }
    }

    /**
     * Shorter and longer sides of the top activity's decor view, read in setup from its measured
     * size and used to clamp dragging.
     */
    private var shortSide = 0
    private var longSide = 0
    /**
     * Run clock in milliseconds, reset to 0 by startRun and advanced by loopTimer.
     */
    private var loopElapsedMillis = 0L
    private var elapsedMillis: Long = 0L// 已经消耗的时间，单位毫秒
    private var countdownMillis = 0L//倒计时，单位毫秒
    private var state = 1// 1: 没有开始录制；2：正在录制；3:已经录制完成; 4:开始运行
    /**
     * Lets the slide-in in onLayout play on the first layout pass only.
     */
    private var layoutAnimated = false
    /**
     * Progress animation of the current wait between steps, created in onWaitStart and paused,
     * resumed or cancelled by play, finish, close and destroy.
     */
    private var waitAnimator: ValueAnimator? = null
    private lateinit var windowManager: WindowManager
    /**
     * Window params shared by setup, dragging, the slide-in and the hint reposition; every change
     * is applied with updateViewLayout.
     */
    private lateinit var params: WindowManager.LayoutParams
    private lateinit var statusIconRoot: LinearLayout
    /**
     * Square size of the status icon while recording; 0 until first measured in updateButtons.
     */
    private var statusIconSize = 0
    /**
     * One handler for every timer, so removeCallbacksAndMessages(null) stops them all together;
     * the no-argument Handler binds to the looper of the constructing thread.
     */
    private var handler = Handler()
    /**
     * Set when setup has loaded a record through isLoadBy.
     */
    var loadedFromRecord = false

    /**
     * 0 means no loop; any other value adds the loopIndex/count prefix to the tip.
     */
    var loopType = 0

    // 当前循环次数
    private var loopIndex = 0

    // 获取运行：立即；定时
    var runType = 0

    // 定时运行倒计时中
    private var loopPending = false

    // 是否正在运行
    private var isRunning = false

    lateinit var tipTv: TextView
    private lateinit var playPauseImg: ImageView// 播放暂停的图表，图标会变化
    lateinit var playPauseTv: TextView//运行暂停的文本会变化
    private lateinit var startRecordLl: View //开始录制
    private lateinit var playPauseLl: View//播放暂停
    private lateinit var progressBar: ProgressBar //进度条
    private lateinit var progressBarPoint: TextView //进度条指示器
    private lateinit var progressLl: LinearLayout
    private lateinit var progressBarTip: TextView
    private lateinit var exitLl: View
    private lateinit var recordOverLl: LinearLayout
    private lateinit var settingLl: View
    private lateinit var recordTimeTv: TextView// 录制时间或者运行时间
    /**
     * Overlay in the host decor view that records and replays actions; it reports back to this bar
     * as its SpotViewCallback and is replaced after each run.
     */
    lateinit var pathRecordSpotView: GmPathRecordSpotView

    /**
     * Each constructor runs setup, which adds the bar to the window manager, so creating a bar
     * also puts it on screen.
     */
    constructor(context: Context) : super(context) {
        setup()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setup()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        setup()
    }

    fun setup() {
        windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val view = this
        // A panel window needs the host activity's window token, which is set below.
        val type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL

        // 不需要捕获事件
        // FLAG_NOT_FOCUSABLE 可让该 Window 不需要获焦， 不影响后面的事件继续传递
        // FLAG_NOT_TOUCH_MODAL 保证事件可以传递给后面的 Window
        val windowFlags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or
            WindowManager.LayoutParams.FLAG_FULLSCREEN or
            WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES
        val widthType = WindowManager.LayoutParams.WRAP_CONTENT
        val heightType = WindowManager.LayoutParams.WRAP_CONTENT

        val lp = WindowManager.LayoutParams()
        lp.type = type
        val activity = Companion.mContext.get()
        // Null when the host is gone or its decor view is not attached yet.
        val token: IBinder? = activity?.window?.decorView?.windowToken
        lp.token = token
        // 此属性用于指定何时在窗口中调整内容的大小
        lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        lp.systemUiVisibility =
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        lp.format = PixelFormat.RGBA_8888
        lp.gravity = Gravity.START or Gravity.TOP

        // 不需要捕捉应用之外的事件，就不需要获焦
        lp.flags = windowFlags
        lp.width = widthType
        lp.height = heightType
        // Starting vertical offset; showFloatBarHint moves the bar back to this same height.
        lp.y = 380
        params = lp
        view.layoutParams = ViewGroup.LayoutParams(widthType, heightType)
        // Inflates the layout into this LinearLayout, so the findView lookups below search its
        // children.
        UiHelper.inflateInto("gamehelper_simulate_click_record_float_bar", view)
        clipChildren = false
        clipToPadding = false
        setWillNotDraw(false)
        val topActivity = GmLifecycleUtils.getTopActivity()
        if (topActivity != null) {
            val window = topActivity.window
            if (window != null) {
                val decorView = window.decorView
                if (decorView != null) {
                    // Uses measured sizes, so a decor view not yet laid out gives 0 for both
                    // sides.
                    shortSide = min(decorView.measuredWidth, decorView.measuredHeight)
                    longSide = max(decorView.measuredWidth, decorView.measuredHeight)
                }
            }
        }
        // Receives events for every activity in the application until close unregisters it.
        GmLifecycleUtils.application.registerActivityLifecycleCallbacks(this)
        val topActivity1 = GmLifecycleUtils.getTopActivity()
        if (topActivity1 != null) {
            val name = topActivity1.javaClass.name
            val simulateClickFloatBars = FloatPanelManager.simulateClickFloatBars
            // Only the first bar for an activity class is kept; a later bar for the same class is
            // not stored.
            if (!simulateClickFloatBars.containsKey(name)) {
                simulateClickFloatBars.put(name, view)
            }
        }
        // Added hidden; the slide-in in onLayout makes it visible.
        windowManager.addView(view, params)
        visibility = View.GONE
        statusIconRoot = UiHelper.findView("gamehelper_bg_video_record_round", view) as LinearLayout
        tipTv = UiHelper.findView("gamehelper_simulate_click_record_bar_tip", view) as TextView
        playPauseTv =
            UiHelper.findView("gamehelper_simulate_click_record_bar_play_pause_tv", view) as TextView
        val hostActivity = Companion.mContext.get()
        if (hostActivity != null) {
            // The spot view gets this bar as its callback target.
            pathRecordSpotView = GmPathRecordSpotView(hostActivity, this)
            if (isLoadBy) {
                val record: GmPathRecordList? = RecordStore.currentRecord
                if (record != null) {
                    loopType = record.getLoopType()
                    runType = record.getRunType()
                    UiHelper.log(">>>>>>>>>>>> isLoadBy:  $record")
                    this.updatePlayPauseView(playPauseTv)
                    loadedFromRecord = true
                    // A loaded record restores loop and run settings, the tip text and the record
                    // clock, and its actions go into the spot view right away.
                    if (record.getLoopType() == 0) {
                        tipTv.text = "已运行 00:00:00"
                    } else {
                        tipTv.text =
                            "1/" + record.getLoopCount() + " 已运行 00:00:00"
                    }
                    pathRecordSpotView.setPathModel(record.getRecordModelList())
                    // The record clock starts from the record's total time rather than zero.
                    this.elapsedMillis = record.getTotalTime()
                    attachSpotView()
                }
            }

            //事件透传
            val windowCallbackRegistry = WindowCallbackRegistry()
            // SpotViewOwner becomes the touch interceptor on the host window callback, so host
            // touches go through it.
            val spotViewOwner = SpotViewOwner(this)
            try {
                val callback = hostActivity.window.callback
                // A callback that is already a wrapper is reused and only its interceptor
                // replaced, so wrappers are not nested.
                if (callback is WindowCallbackWrapper) {
                    callback.touchInterceptor = spotViewOwner
                } else {
                    val windowCallbackWrapper =
                        windowCallbackRegistry.windowCallbacks[hostActivity.javaClass.name]
                    // The !! throws when the window has no callback; that lands in the catch below
                    // and no wrapper is installed.
                    val wrapperCallback = windowCallbackWrapper ?: WindowCallbackWrapper(callback!!)
                    wrapperCallback.touchInterceptor = spotViewOwner
                    windowCallbackRegistry.windowCallbacks[hostActivity.javaClass.name] = wrapperCallback
                    // From here every host window callback call passes through the wrapper; close
                    // restores the wrapped callback.
                    hostActivity.window.callback = wrapperCallback
                }
            } catch (e: Exception) {
                // A failure is only logged, and setup goes on to wire the remaining views.
                Log.d("gmtrace", ">>>>>>>>>>>>>>>>>> setWindowCallback " + e.message)
            }
        }
        progressLl =
            UiHelper.findView("gamehelper_simulate_click_record_bar_progress_ll", view) as LinearLayout
        exitLl = UiHelper.findView("gamehelper_simulate_click_record_bar_exit", view)
        UiHelper.setOnClick(exitLl, FloatBarCloseHandler(this))
        startRecordLl = UiHelper.findView("gamehelper_simulate_click_record_bar_start_record", view)
        UiHelper.setOnClick(startRecordLl, FloatBarStartRecordClickHandler(this))
        playPauseImg =
            UiHelper.findView("gamehelper_simulate_click_record_bar_play_pause_img", view) as ImageView
        playPauseLl = UiHelper.findView("gamehelper_simulate_click_record_bar_play_pause", view)
        UiHelper.setOnClick(playPauseLl, FloatBarPlayClickHandler(this))
        progressBarPoint =
            UiHelper.findView("gamehelper_simulate_click_record_bar_progressbar_point", view) as TextView
        progressBarTip =
            UiHelper.findView("gamehelper_simulate_click_record_bar_progressbar_tip", view) as TextView
        recordOverLl =
            UiHelper.findView("gamehelper_simulate_click_record_bar_over", view) as LinearLayout
        UiHelper.setOnClick(recordOverLl, FloatBarRecordClickHandler(this))
        settingLl = UiHelper.findView("gamehelper_simulate_click_record_bar_setting", view)
        UiHelper.setOnClick(settingLl, FloatBarSettingClickHandler(this))
        progressBar =
            UiHelper.findView("gamehelper_simulate_click_record_bar_progressbar", view) as ProgressBar
        recordTimeTv =
            UiHelper.findView("gamehelper_simulate_click_record_bar_record_time", view) as TextView
        // Set only after every view is found, because updateButtons below touches all of them.
        if (isLoadBy) {
            state = 3
        }
        // For a loaded record in state 3, updateButtons skips the hint chain; onLayout shows it
        // after the slide-in.
        this.updateButtons()
    }

    /**
     * The label follows runType: 0 gives 运行, any other value 定时运行.
     */
    fun updatePlayPauseView(playPauseTv: TextView) {
        playPauseTv.text = if (runType == 0) "运行" else "定时运行"
    }

    /**
     * Each spot view callback runs on the host activity's UI thread through runOnUiThread and is
     * skipped once the weak host reference is empty.
     */
    override fun onRunStateChanged() {
        Companion.mContext.get()?.runOnUiThread {
            progressBarTip.text = if (isRunning) "执行中" else "等待执行中"
        }
    }

    /**
     * Shows the point number reported by the spot view.
     */
    override fun onPointChanged(point: Int) {
        Companion.mContext.get()?.runOnUiThread {
            progressBarPoint.text = point.toString()
        }
    }

    /**
     * A new animator fills the progress bar over the wait; e.g. waitMillis 2000 at animated value
     * 500 gives progress 25. waitAnimator keeps only the newest one.
     */
    override fun onWaitStart(waitMillis: Long) {
        Companion.mContext.get()?.runOnUiThread {
            progressBarTip.text = "等待执行中"
            val animator = ValueAnimator.ofFloat(0f, waitMillis * 1f)
            animator.addUpdateListener { animation ->
                val value = animation.animatedValue as Float
                progressBar.progress = (value / waitMillis * 100).toInt()
            }
            animator.duration = waitMillis
            animator.start()
            waitAnimator = animator
        }
    }

    /**
     * End of playback: back to state 3 with progress, point and tip reset, timers stopped and the
     * spot view set to type 2.
     */
    override fun onRunFinished() {
        Companion.mContext.get()?.runOnUiThread {
            state = 3
            isRunning = false
            handler.removeCallbacksAndMessages(null)
            pathRecordSpotView.setType(2)
            progressBar.progress = 0
            waitAnimator?.cancel()
            progressBarTip.text = "等待执行中"
            progressBarPoint.text = "1"
            handler.removeCallbacksAndMessages(null)
            updateButtons()
            playPauseImg.setImageDrawable(UiHelper.getDrawable("gamehelper_icon_start"))
            tipTv.text = if (loopType == 0) {
                "已运行 00:00:00"
            } else {
                "1/" + (RecordStore.currentRecord?.getLoopCount() ?: 1) + " 已运行 00:00:00"
            }
            updatePlayPauseView(playPauseTv)
        }
    }

    /**
     * Adds the spot view to the top activity's decor view after detaching it from any earlier
     * parent; returns quietly when there is no top activity, window or decor view.
     */
    fun attachSpotView() {
        val topActivity: Activity = GmLifecycleUtils.getTopActivity() ?: return
        val window: Window = topActivity.window ?: return
        val decorView: View = window.decorView ?: return
        (decorView as ViewGroup).clipChildren = false
        if (pathRecordSpotView.parent != null) {
            (pathRecordSpotView.parent as ViewGroup).removeView(pathRecordSpotView)
        }
        decorView.addView(pathRecordSpotView)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    /**
     * Fires for any destroyed activity in the application; only the host's (the bar's context)
     * stops the timers and the spot view.
     */
    override fun onActivityDestroyed(activity: Activity) {
        if (activity !== context) return
        // The bar window and the lifecycle registration stay in place here; close is what removes
        // them.
        this.handler.removeCallbacksAndMessages(null)
        pathRecordSpotView.release()
        if (this.waitAnimator != null) {
            this.waitAnimator!!.cancel()
        }
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    /**
     * Distance a finger must travel before the bar takes a gesture as a drag, from the platform
     * touch slop.
     */
    private var touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var touchDownX = 0f
    private var touchDownY = 0f
    /**
     * True until the slide-in ends.
     */
    private var interceptEnabled = true
    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        var intercept: Boolean
        val action = e.action
        // While enabled, the children get every event; dragging becomes possible only after
        // onAnimationEnd clears the flag.
        if (interceptEnabled) {
            intercept = false
        } else {
            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    // Raw screen coordinates, because the bar window itself moves while dragging.
                    touchDownX = e.rawX
                    touchDownY = e.rawY
                    intercept = false
                }

                MotionEvent.ACTION_MOVE -> {
                    val x = e.rawX
                    val y = e.rawY
                    val dx = abs(x - touchDownX).toInt()
                    val dy = abs(y - touchDownY).toInt()
                    // Example: with a slop of 24 px, a 30 px move either way takes over the
                    // gesture, while a 10 px move still goes to the button.
                    if (dy > touchSlop || dx > touchSlop) {
                        // 如果手指移动幅度超过系统阈值，拦截事件并自己处理
                        intercept = true
                    } else {
                        intercept = false
                    }
                }

                MotionEvent.ACTION_UP -> {
                    intercept = false
                }

                MotionEvent.ACTION_CANCEL -> {
                    intercept = false
                }

                else -> {
                    intercept = false
                }
            }
        }
        return intercept
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Only the first layout pass animates; later passes return here.
        if (layoutAnimated) return
        layoutAnimated = true
        // Slides x from minus the bar's width, fully off the left edge, to 100 over 350 ms.
        val animator = ValueAnimator.ofFloat(-measuredWidth * 1f, 100f)
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // Dragging is enabled only once the bar has arrived.
                interceptEnabled = false
                // State 1 highlights the start button once; state 3 runs the play and setting hint
                // chain.
                if (state == 1) {
                    FloatBarStartRecordAction(this@GmSimulateClickRecordFloatBar)
                    // 高亮，点击开始录制
                    startRecordLl?.let {
                        showFloatBarHint(
                            it, "sp_key_start_record", "点击开始录制", 20f, null
                        )
                    }
                } else if (state == 3) {
                    // 已经录制完成，提示运行或设置
                    showStartDialog()
                }
            }
        })
        animator.addUpdateListener { animation ->
            updateLayoutX(
                this, animation.animatedValue as Float
            )
        }
        animator.duration = 350
        animator.start()
    }

    // 首次使用时移动悬浮条并高亮目标按钮，onDismiss 为高亮关闭后的回调
    fun showFloatBarHint(view: View, key: String, text: String, dxDp: Float, onDismiss: (() -> Unit)?) {
        // Each key shows its hint only once; showHighlight sets it to false.
        val isFirst = RecordStore.prefs.getBoolean(key, true)
        if (!isFirst) return
        val lp = params
        // Puts the bar at x 100, y 380, the end of the slide-in and the setup height.
        lp.x = 100
        lp.y = 380
        windowManager.updateViewLayout(this, lp)
        // Posted so the highlight is built later on the view's queue, after the layout update
        // above.
        view.post {
            showHighlight(view, dxDp, text, key, onDismiss)
        }
    }

    private fun showHighlight(
        targetView: View,
        leftDiff: Float,
        tip: String,
        spKey: String,
        onDismiss: (() -> Unit)?
    ) {
        val activity = Companion.mContext.get() ?: return
        val location = IntArray(2)
        // Screen coordinates padded by 3 dp each side: an 80x40 target at (200, 50) with 9 px
        // padding gives Rect(191, 41, 289, 99).
        targetView.getLocationOnScreen(location)
        val left = location[0]
        val top = location[1]
        val padding = UiHelper.dp2px(3f, activity)
        UiHelper.debugLog(">>>>>>>>>>>>>> buildGuild appbar " + DisplayUtils.getAppBarHeight(activity))
        val rect = Rect(
            left - padding,
            top - padding,
            targetView.width + left + padding,
            targetView.height + top + padding
        )
        // Set before the view is built; each highlight overwrites this static slot.
        GmHighlightView.clickCallback = HighlightClickCallback(onDismiss)
        val highlightView = GmHighlightView(activity)
        highlightView.setLeftDiff(leftDiff)
        highlightView.setGuildTip(tip)
        highlightView.highlight(rect)
        // 高亮只展示一次
        val editor = RecordStore.prefs.edit()
        // Marked as shown when the highlight is built, not when it is dismissed.
        editor.putBoolean(spKey, false)
        editor.apply()
    }

    /**
     * Moves the window by the finger's travel since the last event; touchDown is reset after each
     * move so no distance is counted twice.
     */
    override fun onTouchEvent(e: MotionEvent): Boolean {
        when (e.action) {
            MotionEvent.ACTION_MOVE -> {
                val x = e.rawX
                val y = e.rawY
                val dx = x - touchDownX
                val dy = y - touchDownY
                val lp = params

                var targetX = lp.x + dx
                var targetY = lp.y + dy

                // Clamps the bar onto the screen: in portrait with shortSide 1080 and width 300, x
                // may run from 0 to 780.
                if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    targetX = max(0f, min(targetX, (shortSide - width).toFloat()))
                    targetY = max(0f, min(targetY, (longSide - height).toFloat()))
                } else {
                    targetX = max(0f, min(targetX, (longSide - width).toFloat()))
                    targetY = max(0f, min(targetY, (shortSide - height).toFloat()))
                }

                lp.x = targetX.toInt()
                lp.y = targetY.toInt()
                windowManager.updateViewLayout(this, lp)
                touchDownY = y
                touchDownX = x
            }
        }
        // Consumes every event that reaches the bar itself.
        return true
    }

    /**
     * Record clock: formats first and then adds 1000, so the first tick shows 00:00:00. Example:
     * 3725000 ms gives 1 h, 2 min, 5 s, shown as 01:02:05.
     */
    private val elapsedTimer: Runnable = object : Runnable {
        override fun run() {
            // 计算时、分、秒
            val hours = elapsedMillis / 3600000
            val minutes =
                (elapsedMillis % 3600000) / 60000
            val seconds = (elapsedMillis % 60000) / 1000

            // 组装成 00:00:00 格式
            val textContent = String.format("%02d:%02d:%02d", hours, minutes, seconds)

            // 累加时间
            elapsedMillis += 1000

            // 刷新 UI
            recordTimeTv.text = textContent

            // 重新安排下次执行时间
            handler.postDelayed(this, 1000)
        }
    }

    /**
     * Run clock with the same arithmetic; loop types other than 0 prefix loopIndex and the loop
     * count, e.g. 1/3 已运行 00:00:07.
     */
    private val loopTimer: Runnable = object : Runnable {
        override fun run() {
            // 计算时、分、秒
            val hours = loopElapsedMillis / 3600000
            val minutes = (loopElapsedMillis % 3600000) / 60000
            val seconds = (loopElapsedMillis % 60000) / 1000

            // 组装成 00:00:00 格式
            val textContent = String.format("%02d:%02d:%02d", hours, minutes, seconds)

            // 累加时间
            loopElapsedMillis += 1000

            // 刷新 UI
            tipTv.text =
                (if (loopType == 0) "已运行 " else (loopIndex.toString() + "/" + (RecordStore.currentRecord?.getLoopCount() ?: 1) + " 已运行 ")) + textContent

            // 重新安排下次执行时间
            handler.postDelayed(this, 1000)
        }
    }

    /**
     * Entered from togglePlay or the countdown; resets the run clock and sets the iteration to 1,
     * then starts loopTimer once.
     */
    fun startRun() {
        state = 4
        this.updateButtons()
        isRunning = true
        loopPending = false
        // Type 1 is the type set for running.
        pathRecordSpotView.setType(1)
        loopElapsedMillis = 0
        loopIndex = 1
        progressBarTip.text = "等待执行中"
        playPauseImg.setImageDrawable(UiHelper.getDrawable("gamehelper_icon_stop"))
        playPauseTv.text = "暂停"
        progressBar.progressDrawable =
            UiHelper.getDrawable("gamehelper_layer_list_progress_drawable")
        handler.removeCallbacks(loopTimer)
        handler.post(loopTimer)
        UiHelper.showToast("连点正在运行中，请勿关闭屏幕", 1)
    }

    /**
     * Counts down in whole seconds, then starts the run. Example: 3000 shows 00:00:03, 00:00:02
     * and 00:00:01, and the fourth tick at 0 calls startRun about 3 s after the first.
     */
    private val countdownTimer: Runnable = object : Runnable {
        override fun run() {
            if (countdownMillis <= 0) {
                // Returning posts nothing further, which ends the countdown chain.
                startRun()
                return
            }
            // 计算时、分、秒
            val hours = countdownMillis / 3600000
            val minutes =
                (countdownMillis % 3600000) / 60000
            val seconds = (countdownMillis % 60000) / 1000

            // 组装成 00:00:00 格式
            val textContent = String.format("%02d:%02d:%02d", hours, minutes, seconds)

            // 刷新 UI
            recordTimeTv.text = textContent
            countdownMillis -= 1000

            // 重新安排下次执行时间
            handler.postDelayed(this, 1000)
        }
    }

    /**
     * Chains the hints: the setting hint is shown from the play hint's dismiss action, or at once
     * when the play hint was already shown; each still shows only once.
     */
    fun showStartDialog() {
        val isFirstPlay = RecordStore.prefs.getBoolean("sp_key_record_play", true)
        if (isFirstPlay) {
            // 运行提示关闭后再提示设置
            showFloatBarHint(
                playPauseLl,
                "sp_key_record_play",
                "点击运行当前录制的连点",
                40f
            ) {
                showFloatBarHint(
                    settingLl,
                    "sp_key_record_setting",
                    "点击设置当前录制的连点信息",
                    40f,
                    null
                )
            }
        } else {
            showFloatBarHint(
                settingLl,
                "sp_key_record_setting",
                "点击设置当前录制的连点信息",
                40f,
                null
            )
        }
    }

    /**
     * Shows a 3 s circular countdown over the top activity; completing it or tapping skip starts
     * recording, while cancel only removes the overlay and leaves the state unchanged.
     */
    fun showCountdown() {
        val topActivity = GmLifecycleUtils.getTopActivity() ?: return
        val countDownView = UiHelper.inflate("gamehelper_simulate_click_countdown")
        val circleProgressBar = UiHelper.findView(
            "gamehelper_simulate_click_countdown_circleProgressBar",
            countDownView
        ) as GmCircleProgressBar
        circleProgressBar.post {
            circleProgressBar.startProgress(0f, 100f, 3000L) {
                startRecord(this@GmSimulateClickRecordFloatBar, countDownView)
            }
        }
        val countDownCancel = UiHelper.findView("gamehelper_simulate_click_countdown_cancle", countDownView)
        UiHelper.setOnClick(countDownCancel) {
            if (countDownView.parent != null) {
                (countDownView.parent as ViewGroup).removeView(countDownView)
            }
        }
        val countDownSkip = UiHelper.findView("gamehelper_simulate_click_countdown_skip", countDownView)
        // 取消按钮与跳过按钮同宽
        countDownSkip.post {
            // Runs from a post, after the skip button has been measured, so its width can be
            // copied.
            val cancelLp = countDownCancel.layoutParams
            cancelLp.width = countDownSkip.measuredWidth
            countDownCancel.layoutParams = cancelLp
        }
        UiHelper.setOnClick(countDownSkip) {
            startRecord(this@GmSimulateClickRecordFloatBar, countDownView)
        }
        (topActivity.window.decorView as ViewGroup).addView(countDownView)
    }

    /**
     * Shows and hides button groups for each state; any other state value changes no visibility
     * but still runs the icon sizing below.
     */
    fun updateButtons() {
        when (state) {
            1 -> {
                showViews(arrayListOf<View>(exitLl, startRecordLl))
                hideViews(arrayListOf<View>(playPauseLl, recordOverLl, settingLl, progressLl, recordTimeTv))
            }

            2 -> {
                showViews(arrayListOf<View>(recordOverLl, recordTimeTv))
                // Each entry into state 2 tries the end-record hint; its preference key limits it
                // to one showing.
                showFloatBarHint(recordOverLl, "sp_key_record_over", "点击结束录制", 20f, null)
                hideViews(arrayListOf<View>(exitLl, startRecordLl, playPauseLl, settingLl, progressLl))
            }

            3 -> {
                //状态三，已经录制完成，需要设置或者直接运行
                showViews(arrayListOf<View>(exitLl, settingLl, playPauseLl, progressLl))
                hideViews(arrayListOf<View>(startRecordLl, recordOverLl, recordTimeTv))
                // Bars built with isLoadBy skip the hint chain here; onLayout runs it after the
                // slide-in.
                if (!isLoadBy) {
                    showStartDialog()
                }
            }

            4 -> {
                showViews(arrayListOf<View>(recordOverLl, playPauseLl, progressLl))
                hideViews(arrayListOf<View>(exitLl, startRecordLl, settingLl, recordTimeTv))
            }

            else -> {}
        }
        if (state == 2) {
            // The first time in state 2, the size is worked out after layout as 30 dp plus the end
            // button's width, e.g. 90 px + 150 px = 240 px square; the return skips the direct
            // assignment.
            if (statusIconSize == 0) {
                // 等待测量完成后再确定图标区域的大小
                recordOverLl.post {
                    statusIconSize = UiHelper.dp2px(30f, context) + recordOverLl.measuredWidth
                    val iconLp = statusIconRoot.layoutParams
                    iconLp.width = statusIconSize
                    iconLp.height = statusIconSize
                }
                return
            }
            val lp = statusIconRoot.layoutParams
            lp.width = statusIconSize
            lp.height = statusIconSize
        } else {
            // Outside recording, the icon area wraps its content.
            val lp = statusIconRoot.layoutParams
            lp.width = LayoutParams.WRAP_CONTENT
            lp.height = LayoutParams.WRAP_CONTENT
        }
    }

    fun hideViews(list: ArrayList<View>) {
        for (view in list) {
            UiHelper.hide(view)
        }
    }

    fun showViews(list: ArrayList<View>) {
        for (view in list) {
            UiHelper.show(view)
        }
    }

    /**
     * Moves the window to the animated x; used by the slide-in.
     */
    private fun updateLayoutX(v: GmSimulateClickRecordFloatBar, animatedValue: Float) {
        v.params.x = animatedValue.toInt()
        v.windowManager.updateViewLayout(v, v.params)
    }
}
