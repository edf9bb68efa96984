/*
 * Hosts a content view in an overlay window that can be dragged, pinch-resized and snapped to the
 * side edges of the screen, or tucked past them so that only a narrow strip stays in view. Touches
 * arrive through DockTouchListener. A drag moves windowParams directly, a two-finger gesture goes
 * to PinchZoomListener, and a release calls snapToEdge, which picks a dock state and a target x.
 * The shared animator slides x from lastX to targetX, and AnimationEndListener then acts on the
 * new dockState: it shows a strip or calls hideAdhesion, which pulls a tucked window back out and
 * slides its strip away. dockState and lastDockState must be read and updated in that order, and
 * each change is pushed with windowManager.updateViewLayout.
 */
package com.cydator.floatdock

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import android.widget.ImageView
import com.cydator.log.Logger
import com.cydator.recordcore.DisplayUtils
import com.cydator.sdk.common.base.lifecycle.GmLifecycleUtils
import com.cydator.sdk.feature.floatview.BaseFloatWindow
import com.cydator.sdk.feature.floatview.GmFloatWindow
import com.cydator.sdk.feature.view.GmSpaceGameFloatWindowContainerView
import com.cydator.toast.UiHelper
import com.cydator.touch.FloatTouchListener
import kotlin.jvm.internal.Ref
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

/**
 * Positions are window-manager pixels. x can drop below zero or pass the screen width while the
 * window is docked or tucked. The minimum and maximum widths both include adhesionWidth, the room
 * taken by a strip.
 */
@SuppressLint("ViewConstructor")
class EdgeDockFloatWindow(private val dismissCallback: (() -> Unit)? = null) : BaseFloatWindow() {

    /**
     * The lazy delegate runs TopContextProvider once, on first use, so the context chosen then
     * serves for size, resources and receiver registration until the window is gone.
     */
    private val hostContext by lazy(TopContextProvider())

    private val initialScaleMode = 1

    // 隐藏窗口吸附的状态
    private var dockState = 0

    // 上一次的吸附状态
    private var lastDockState = 0

    /**
     * Holds the content view's own layout params while it sits in containerView, so
     * detachContentView can hand them back unchanged.
     */
    private var containerLayoutParams: ViewGroup.LayoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)

    // 操作容器
    private lateinit var operateContainer: FrameLayout

    private lateinit var leftAdhesionView: ImageView
    private lateinit var rightAdhesionView: ImageView

    private lateinit var containerView: GmSpaceGameFloatWindowContainerView

    // 记录触摸事件判断初始位置和移动距离
    private var dragged = false
    /**
     * This is the last point where a move was applied, not the original down point, because
     * ACTION_MOVE resets it after each applied step.
     */
    private var touchDownX = 0f
    private var touchDownY = 0f

    // 缩放时的相关属性
    private var scaleDetector: ScaleGestureDetector? = null
    /**
     * Stays true from the first two-finger event until an ACTION_UP. While it is set,
     * single-finger events are not treated as drags.
     */
    private var scaling = false
    /**
     * Set only in init, so it keeps the orientation the window was created in. getDisplaySize
     * compares it with the current rotation to decide whether to swap width and height.
     */
    private var orientation = Configuration.ORIENTATION_PORTRAIT
    /**
     * Updated on each detected rotation, so onConfigurationChanged acts once per change even when
     * it is called both by the receiver and by floatWindow's listener.
     */
    private var lastOrientation = Configuration.ORIENTATION_PORTRAIT
    /**
     * Width of a strip. The tuck targets, the reveal shift and the strip slide distance all use
     * this value.
     */
    private var adhesionWidth = 0
    private var minWindowWidth: Float = 0f
    private var minWindowHeight = 0f
    private var maxWindowWidth = 0f
    private var maxWindowHeight = 0f

    /**
     * Start and end x of the shared animator. AnimatorUpdateListener interpolates between them,
     * and snapToEdge and hideAdhesion set both before each start.
     */
    private var targetX = 0
    private var lastX = 0
    private var scaleFactor = 1.0f
    /**
     * One animator is reused for both snapping and pulling out. Calling start again restarts it
     * from lastX, and each run ends in AnimationEndListener.
     */
    private val animator: ValueAnimator by lazy {
        ValueAnimator.ofFloat(0f, 1f).apply {
            addUpdateListener(AnimatorUpdateListener())
            addListener(AnimationEndListener())
        }
    }
    /**
     * Holds the slide that moves a right-tucked window in by one strip width. While it runs, end
     * handling is skipped, and hideAdhesion cancels it before hiding the left strip.
     */
    private var moveAnimator: ValueAnimator? = null
    private var uiHandler: Handler? = null

    /**
     * Rotation can reach onConfigurationChanged either through this receiver or directly. The
     * lastOrientation guard there keeps a second call from moving the window again.
     */
    private val configReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == Intent.ACTION_CONFIGURATION_CHANGED) {
                Logger.log("iichen", ">>>>>>>>>>>>>>>>>>>> handleConfigurationChanged ")
                val newConfig = hostContext.resources.configuration
                onConfigurationChanged(newConfig)
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        DisplayUtils.run {
            // 横屏 new-width > new-height
            // 竖屏 new-width < new-height
            Logger.log(
                "iichen", ">>>>>>>>>>>>>>>>>onConfigurationChanged 回调：" +
                        "${getScreenWidth(hostContext)} ${getScreenHeight(hostContext)}  getOrientation: ${getScreenOrientation()}" +
                        " orientation: ${orientation}" +
                        " lastOrientation:${lastOrientation}"
            )
            // getScreenOrientation reads the display rotation, so this also works when the
            // configuration's own orientation lags behind.
            if (getScreenOrientation() != lastOrientation) {
                val (newWidth, newHeight) = getDisplaySize()
                lastOrientation = getScreenOrientation()
                val containerWindowWidth = floatWindow.measuredWidth
                val containerWindowHeight = floatWindow.measuredHeight
                // A tucked window is undocked first. State 0 puts x at 0 and lets hideAdhesion
                // hide the right strip. State 2 re-runs snapToEdge with dockState reset, so the
                // window is first placed as a free window and only then rescaled.
                when (dockState) {
                    0 -> {
                        windowParams.x = 0
                        dockState = -1
                        hideAdhesion()
                    }
                    2 -> {
                        dockState = -1
                        snapToEdge()
                    }
                }
                // The old width is the new height because a rotation swaps the two. For example,
                // x=390 for a 300-wide window on a 1080-wide portrait screen gives 0.5, and in a
                // 2340x1080 landscape that becomes ceil(0.5*(2340 - width)), so the window keeps
                // the same fraction of free space.
                val ratioX = windowParams.x * 1.0 / (newHeight - containerWindowWidth)
                val ratioY = windowParams.y * 1.0 / (newWidth - containerWindowHeight)
                windowParams.x = ceil(ratioX * (newWidth - containerWindowWidth)).toInt()
                windowParams.y = ceil(ratioY * (newHeight - containerWindowHeight)).toInt()
                Logger.log(
                    "iichen", ">>>>>>>>>>>>>>>>>onConfigurationChanged handler：" +
                            "${newWidth} ${newHeight} rationX:$ratioX rationY:$ratioY" +
                            " params.x: ${windowParams.x} params.y: ${windowParams.x}"
                )
                // Only the position changes here. The width and height are kept from before the
                // rotation.
                windowManager.updateViewLayout(floatWindow, windowParams)
            }
        }
    }

    fun attachContentView(contentView: View) {
        try {
            // The params are read before addView, because adding the view replaces them with the
            // container's MATCH_PARENT params.
            containerLayoutParams = contentView.layoutParams
            // If addView throws, the receiver below is not registered for that call.
            containerView.addView(contentView, ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT))

            val filter = IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED)
            // The receiver is registered on every call and unregistered on dismiss; an exception
            // here is only printed.
            hostContext.registerReceiver(configReceiver, filter)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** Takes the content back out, with the layout params it came with. */
    fun detachContentView(): View? = containerView.getChildAt(0)?.also {
        containerView.removeView(it)
        it.layoutParams = containerLayoutParams
    }

    /**
     * The window is removed first. Unregistering afterwards tolerates a receiver that was never
     * added.
     */
    override fun dismiss() {
        super.dismiss()
        try {
            hostContext.unregisterReceiver(configReceiver)
        } catch (e: IllegalArgumentException) {
            // never registered
        }
    }

    init {
        // The layout and every widget below are found by resource name, so a missing name fails
        // here with a cast or null error.
        floatWindow = UiHelper.inflateLayout(
            "gamehelper_game_float_window_view",
            null
        ) as GmFloatWindow
        // Rotation callbacks from the window view route into onConfigurationChanged, the same
        // method the broadcast receiver uses.
        floatWindow.onConfigurationChangedListener = this

        operateContainer = UiHelper.findWidgetView(floatWindow, "game_float_window_operate_fl") as FrameLayout
        leftAdhesionView = (UiHelper.findWidgetView(floatWindow, "game_float_window_indicate_left") as ImageView).apply {
            translationZ = 1.0f
        }
        // 左右吸附view的层级控制
        UiHelper.findWidgetView(floatWindow, "game_view_parent_ll")
            .apply { translationZ = 3.0f }
        rightAdhesionView = (UiHelper.findWidgetView(
            floatWindow, "game_float_window_indicate_right"
        ) as ImageView).apply { translationZ = 2.0f }

        containerView = UiHelper.findWidgetView(floatWindow, "game_view_container_fl")
            as GmSpaceGameFloatWindowContainerView
        // A tap on the content area while the window is docked or tucked calls hideAdhesion, which
        // pulls a tucked window back out.
        containerView.setOnClickListener(ContainerClickListener())
        // 给按钮添加点击事件
        UiHelper.findWidgetView(floatWindow, "game_float_window_close").setOnClickListener(CloseClickListener())
        UiHelper.findWidgetView(floatWindow, "game_float_window_expand").setOnClickListener(TopActivityLauncher)

        // Both orientation fields start from the host's current configuration, which
        // getDisplaySize and onConfigurationChanged later compare with the display rotation.
        orientation = hostContext.resources.configuration.orientation
        lastOrientation = orientation

        adhesionWidth = UiHelper.dpToPx(25f, hostContext)

        // Sizes keep the non-strip part at a 1:2 ratio in portrait and 2.3:1 in landscape. On a
        // 1080-wide portrait screen with a 75 px strip, the minimum is 270+75=345 wide and
        // 270*2=540 tall.
        minWindowWidth = (if (orientation == Configuration.ORIENTATION_PORTRAIT)
            DisplayUtils.getScreenWidth(hostContext).toFloat() / 4 else
            DisplayUtils.getScreenHeight(hostContext).toFloat() / 1.8f) + adhesionWidth
        minWindowHeight = if (orientation == Configuration.ORIENTATION_PORTRAIT)
            (minWindowWidth - adhesionWidth) * 2f else
            (minWindowWidth - adhesionWidth) / 2.3f

        windowParams.width = ceil(minWindowWidth).toInt()
        windowParams.height = ceil(minWindowHeight).toInt()

        // On the same screen the maximum is 540+75=615 wide and 1080 tall. In landscape the width
        // limit is the full short side plus the strip.
        maxWindowWidth = if (orientation == Configuration.ORIENTATION_PORTRAIT)
            DisplayUtils.getScreenWidth(hostContext) / 2f + adhesionWidth else
            DisplayUtils.getScreenHeight(hostContext).toFloat() + adhesionWidth
        maxWindowHeight = if (orientation == Configuration.ORIENTATION_PORTRAIT)
            (maxWindowWidth - adhesionWidth) * 2f else
            (maxWindowWidth - adhesionWidth) / 2.3f

        // 添加拖拽监听
        floatWindow.setTouchListener(DockTouchListener())

        uiHandler = Handler(Looper.getMainLooper(), DockMessageCallback())
        // Both states start at -1, meaning free. The declared value 0 would mean tucked past the
        // left edge.
        dockState = -1
        lastDockState = -1
    }

    /**
     * Prefers the top activity and falls back to the application when no activity is on top.
     */
    private class TopContextProvider : () -> ContextWrapper {
        override fun invoke(): ContextWrapper {
            return if (GmLifecycleUtils.getTopActivity() == null) {
                GmLifecycleUtils.application
            } else {
                GmLifecycleUtils.getTopActivity()!!
            }
        }
    }

    /**
     * Rotations 0 and 180 count as portrait and 90 and 270 as landscape. Any other value keeps the
     * last known orientation.
     */
    private fun getScreenOrientation(): Int {
        val rotation: Int = windowManager.defaultDisplay.rotation
        return when (rotation) {
            Surface.ROTATION_0, Surface.ROTATION_180 -> Configuration.ORIENTATION_PORTRAIT
            Surface.ROTATION_90, Surface.ROTATION_270 -> Configuration.ORIENTATION_LANDSCAPE
            else -> {
                lastOrientation
            }
        }
    }

    /**
     * Swaps the reported size to match the current rotation when it differs from the initial
     * orientation. For example, a reported 1080x2340 becomes 2340x1080 once the display turns to
     * landscape.
     */
    private fun getDisplaySize(): Pair<Int, Int> {
        // 横屏下的界面高度小于宽度
        val screenWidth = DisplayUtils.getScreenWidth(hostContext)
        val screenHeight = DisplayUtils.getScreenHeight(hostContext)

        if (orientation != getScreenOrientation()) {
            // 需要转换宽高
            if (getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                // 转换为竖屏，宽＜高
                return Pair(
                    min(screenWidth, screenHeight),
                    max(screenWidth, screenHeight)
                )
            } else {
                // 转换为横屏，宽＞高
                return Pair(
                    max(screenWidth, screenHeight),
                    min(screenWidth, screenHeight)
                )
            }
        } else return Pair(screenWidth, screenHeight)

    }

    /**
     * 将窗口拖拽到边缘吸附
     */
    private fun snapToEdge() {
        // States: -1 free, 0 tucked past the left edge, 1 docked at the left, 2 tucked past the
        // right edge, 3 docked at the right. Tucked thresholds are checked before docked ones, so
        // a far push wins over a near one.
        val containerWindowWidth = floatWindow.measuredWidth
        val (screenWidth, screenHeight) = getDisplaySize()
        val containerWindowX = windowParams.x

        // For a 400 px window with a 75 px strip this is 162. The window tucks left below x=-237,
        // docks left at x<=-75, tucks right above 1080-162-75=843 and docks right from 680.
        val centerToRightState = (containerWindowWidth - adhesionWidth) / 2
        when {
            // 窗口滑动到中间隐藏左边
            containerWindowX < -(adhesionWidth + centerToRightState) -> {
                // The first tuck moves to -W-a, and the end handler then widens the window by a
                // and shifts it right by a. Snapping again while already tucked, with W now
                // including a, gives -W+a, which is the same spot.
                targetX = -containerWindowWidth + (if (lastDockState == 0)
                    adhesionWidth else -adhesionWidth)
                dockState = 0
            }
            // 窗口滑动到最左侧时
            containerWindowX <= -adhesionWidth -> {
                targetX = -adhesionWidth
                dockState = 1
            }
            // 窗口滑动到中间隐藏右边
            containerWindowX > screenWidth - centerToRightState - adhesionWidth -> {
                // Only one strip width stays on screen. AnimationEndListener then shows the left
                // strip and slides the window in.
                targetX = screenWidth - adhesionWidth
                dockState = 2
            }
            // 窗口滑动到最右侧时
            containerWindowX >= screenWidth - containerWindowWidth -> {
                targetX = screenWidth - containerWindowWidth
                dockState = 3
            }
            // 还未达到吸附状态
            else -> {
                // -1表示当前没达到吸附状态
                dockState = -1
                targetX = containerWindowX
            }
        }

        // The animation always starts from the current x. When no movement is needed, hideAdhesion
        // runs at once to clear any strip left over from a tuck.
        lastX = containerWindowX
        if (containerWindowX != targetX) {
            animator.start()
        } else {
            hideAdhesion()
        }
    }

    private fun hideAdhesion() {
        // Pulls a tucked window out to its docked position: -a on the left, or screen width minus
        // window width on the right. This runs only when no drag happened since the last down, so
        // a plain tap or click brings the window out.
        if (!dragged && (lastDockState == 0 || lastDockState == 2)) {
            targetX = if (lastDockState == 0) -adhesionWidth else
                getDisplaySize().first - floatWindow.measuredWidth
            // Setting dragged here stops the second hideAdhesion call, made from
            // AnimationEndListener when dockState is -1, from restarting the pull-out.
            dragged = true
            dockState = -1
            lastX = windowParams.x
            animator.start()
        }


        // The window has just left a tucked state, so the strip shown for that state slides out of
        // view.
        if ((lastDockState == 0 && dockState != 0) || (lastDockState == 2 && dockState != 2)) {
            // Cancelling the right-edge slide-in keeps it from moving x against the pull-out.
            if (moveAnimator != null && moveAnimator!!.isRunning) {
                moveAnimator?.cancel()
            }
            // The slide starts from the strip's current offset, so a strip caught mid-move
            // continues from where it is.
            val startTranslationX = Ref.FloatRef()
            if (lastDockState == 0) {
                startTranslationX.element = rightAdhesionView.translationX
            } else {
                startTranslationX.element = leftAdhesionView.translationX
            }

            val hideAnimator = ValueAnimator.ofFloat(0f, 1f)
            hideAnimator.addUpdateListener(
                if (lastDockState == 0) RightAdhesionSlideListener(hideAnimator, startTranslationX)
                else LeftAdhesionSlideListener(hideAnimator, startTranslationX)
            )

            hideAnimator.start()
            Logger.log("iichen", ">>>>>>>>>>>>>>hideAdhesion $dockState $lastDockState")
            hideAnimator.addListener(HideAdhesionEndListener(lastDockState))

        }
        // Recorded last, so the checks above compare the new state with the one that held before
        // this call.
        lastDockState = dockState
    }

    /**
     * 双指捏合手势检测器
     */
    private inner class PinchZoomListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        /**
         * With a width of 400 and a factor of 1.1, the new width is 440. deltaWidth is 40, so x
         * drops by 20 and the window grows around its centre.
         */
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Each event's own factor is applied to the current width, so it scales the present
            // size. The result is clamped again to the min and max sizes.
            scaleFactor = detector.scaleFactor
            // 限制缩放范围
            scaleFactor = scaleFactor.coerceIn(0.8f, 1.2f)

            val containerWindowWidth = floatWindow.width // 窗口当前宽度
            val containerWindowHeight = floatWindow.height // 窗口当前高度

            // 限制窗口的最小最大尺寸
            val newWindowWidth =
                (containerWindowWidth * scaleFactor).coerceIn(minWindowWidth, maxWindowWidth).toInt()
            val widthDiff =
                if (orientation == Configuration.ORIENTATION_PORTRAIT) newWindowWidth - adhesionWidth else newWindowWidth - adhesionWidth
            val newWindowHeight = (if (orientation == Configuration.ORIENTATION_PORTRAIT) widthDiff * 2f else
                widthDiff / 2.3f).coerceIn(minWindowHeight, maxWindowHeight).toInt()

            // Both deltas use the view's current width and height, so each event builds on the
            // size left by the previous one.
            val deltaWidth =
                newWindowWidth - containerWindowWidth // 窗口宽度变化值
            val deltaHeight =
                newWindowHeight - containerWindowHeight // 窗口高度变化值

            // 更新窗口位置和尺寸
            windowParams.width = newWindowWidth
            windowParams.height = newWindowHeight
            // 仅设置偏移使窗口在缩放时保持位置不变
            windowParams.x -= deltaWidth / 2
            windowParams.y -= deltaHeight / 2

            windowManager.updateViewLayout(floatWindow, windowParams)
            return true
        }
    }

    /**
     * 拖拽监听事件
     */
    private inner class DockTouchListener : FloatTouchListener {
        override fun onTouch(motionEvent: MotionEvent): Boolean {
            // Exactly two pointers mean a pinch, and a tucked window ignores it. Three or more
            // pointers reach neither branch and fall through to return false.
            if (motionEvent.pointerCount == 2) {
                if (dockState == 0 || dockState == 2) {
                    // 隐藏状态不给调整大小，只能拖出来
                } else {
                    if (scaleDetector == null) {
                        scaleDetector = ScaleGestureDetector(
                            hostContext, PinchZoomListener()
                        )
                    }
                    scaling = true
                    if (scaleDetector!!.onTouchEvent(motionEvent)) {
                        return true
                    }
                }
            } else if (motionEvent.pointerCount <= 2) {
                // After a pinch, single-finger events are not consumed, and the window does not
                // move, until the last finger lifts. That lift then snaps the resized window.
                if (scaling) {
                    if (motionEvent.action == MotionEvent.ACTION_UP) {
                        scaling = false
                        snapToEdge()
                    } else {
                        return false
                    }
                } else {
                    when (motionEvent.action and MotionEvent.ACTION_MASK) {
                        // 手指按下
                        MotionEvent.ACTION_DOWN -> {
                            // dragged is cleared here and set only by a move past the threshold.
                            // hideAdhesion uses it to tell a tap from a drag.
                            dragged = false
                            touchDownX = motionEvent.rawX
                            touchDownY = motionEvent.rawY
                        }

                        // 手指移动
                        MotionEvent.ACTION_MOVE -> {
                            // Movement is measured from the last applied point, so small steps add
                            // up until their total passes 9 px.
                            val deltaX = motionEvent.rawX - touchDownX
                            val deltaY = motionEvent.rawY - touchDownY
                            val (screenWidth, screenHeight) = getDisplaySize()
                            // 拖拽距离是否大于触发窗口移动的阈值
                            if (deltaX * deltaX + deltaY * deltaY < 9f * 9f) {
                                // Below the threshold the event is not consumed, so the same
                                // gesture can still count as a click.
                                return false
                            }
                            dragged = true
                            val containerWindowWidth = floatWindow.measuredWidth
                            val containerWindowHeight = floatWindow.measuredHeight
                            // x may range from one window width off the left edge to one window
                            // width past the right, which lets the tuck thresholds be reached. y
                            // stays fully on screen.
                            var containerWindowX = windowParams.x + deltaX.toInt()
                            var containerWindowY = windowParams.y + deltaY.toInt()
                            // 限制窗口新位置的范围
                            containerWindowX = containerWindowX.coerceAtLeast(-containerWindowWidth)
                                .coerceAtMost(screenWidth + containerWindowWidth)
                            containerWindowY = containerWindowY.coerceAtLeast(0)
                                .coerceAtMost(screenHeight - containerWindowHeight)

                            // 更新子窗口的位置
                            windowParams.x = containerWindowX
                            windowParams.y = containerWindowY
                            windowManager.updateViewLayout(floatWindow, windowParams)
                            // The reference point moves with each applied step, so the next delta
                            // is only the new motion.
                            touchDownX = motionEvent.rawX
                            touchDownY = motionEvent.rawY
                            return true
                        }

                        // 手指松开或取消
                        MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                            // A release without any drag also lands here. If the window is already
                            // at its target, snapToEdge calls hideAdhesion, which pulls a tucked
                            // window out.
                            snapToEdge()
                        }

                        else -> {}
                    }
                }
            }
            return false
        }
    }

    /**
     * 窗口吸边动画监听
     */
    private inner class AnimatorUpdateListener : ValueAnimator.AnimatorUpdateListener {
        /**
         * x is the linear blend lastX + (targetX - lastX) * t. Going from -237 to -75, halfway
         * gives -156.
         */
        override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
            val animatedValue = valueAnimator.animatedValue as Float
            // 根据动画进度更新窗口的位置
            val currentX = (lastX + (targetX - lastX) * animatedValue).toInt()
            windowParams.x = currentX

            windowManager.updateViewLayout(floatWindow, windowParams)

            // 当动画结束时，根据需要更新一些状态
            if (animatedValue == 1.0f) {
                // Fixes the start point for any later run that does not reset lastX first.
                lastX = targetX
            }
        }
    }

    /**
     * 窗口动画结束监听
     */
    private inner class AnimationEndListener : AnimatorListenerAdapter() {
        /**
         * Runs after each run of the shared animator, whether it snapped or pulled out, and acts
         * on the dockState that snapToEdge or hideAdhesion set.
         */
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            when (dockState) {
                -1 -> {
                    hideAdhesion()
                }

                0 -> {
                    // 在这里处理动画结束后的逻辑
                    if (moveAnimator?.isRunning == true) return
                    // Only the first tuck widens the window. When it is already tucked, the extra
                    // strip width is kept, not added again.
                    if (lastDockState != 0) {
                        // 右侧吸附条显现
                        windowParams.width += adhesionWidth
                        // Shifting right by the added width keeps the window's left edge in place,
                        // so the new strip area appears on screen.
                        windowParams.x += adhesionWidth
                        rightAdhesionView.apply {
                            visibility = View.VISIBLE
                        }
                        windowManager.updateViewLayout(floatWindow, windowParams)
                    }
                }

                1 -> {
                    hideAdhesion()
                }

                2 -> {
                    // An early return here also skips the lastDockState update at the end.
                    if (moveAnimator?.isRunning == true) return
                    if (lastDockState != 2) {
                        // 左侧吸附条显现
                        leftAdhesionView.apply {
                            visibility = View.VISIBLE
                        }
                        // 向左移动窗口
                        val (screenWidth, screenHeight) = getDisplaySize()
                        // Animates x from the screen width back by one strip width, so the window
                        // slides in from the edge with the left strip showing.
                        val moveAnim = ValueAnimator.ofInt(
                            screenWidth,
                            screenWidth - adhesionWidth
                        )
                        moveAnim.addUpdateListener(AdhesionAnimatorUpdateListener())
                        moveAnim.start()
                        moveAnimator = moveAnim
                    }
                }

                3 -> {
                    hideAdhesion()
                }

                else -> {}
            }
            // Records the state just handled, so a later snap or hideAdhesion can see where the
            // window came from.
            lastDockState = dockState
        }

    }

    /**
     * 右侧吸附条隐藏动画监听
     */
    private fun RightAdhesionSlideListener(
        hideAnimator: ValueAnimator, startTranslationX: Ref.FloatRef
    ) = ValueAnimator.AnimatorUpdateListener { valueAnimator: ValueAnimator ->
        if (hideAnimator == valueAnimator) {
            // The check ties this callback to its own animator, so only hideAnimator's progress
            // moves the strip.
            val animatedValue = valueAnimator.animatedValue as Float
            // The strip moves left by up to one strip width from where it started.
            rightAdhesionView.translationX = startTranslationX.element - adhesionWidth * animatedValue
        }
    }

    /**
     * 左侧吸附条隐藏动画监听
     */
    private fun LeftAdhesionSlideListener(
        hideAnimator: ValueAnimator, startTranslationX: Ref.FloatRef
    ) = ValueAnimator.AnimatorUpdateListener { valueAnimator: ValueAnimator ->
        if (hideAnimator == valueAnimator) {
            val animatedValue = valueAnimator.animatedValue as Float
            // The left strip moves right by up to one strip width.
            leftAdhesionView.translationX = startTranslationX.element + adhesionWidth * animatedValue
        }
    }

    /**
     * Drives the right-edge slide-in by writing each animated int straight into x.
     */
    private inner class AdhesionAnimatorUpdateListener : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
            val animatedValue = valueAnimator.animatedValue as Int
            windowParams.x = animatedValue

            windowManager.updateViewLayout(floatWindow, windowParams)
        }
    }

    /**
     * 窗口关闭监听
     */
    private inner class CloseClickListener : View.OnClickListener {
        /**
         * The window is removed before the callback runs, so the callback sees it already
         * dismissed.
         */
        override fun onClick(view: View) {
            dismiss()
            dismissCallback?.invoke()
        }
    }

    /** Brings the game's activity back to the front; its host then takes the content back. */
    private object TopActivityLauncher : View.OnClickListener {
        override fun onClick(view: View) {
            // Without a top activity the click does nothing.
            val activity = GmLifecycleUtils.getTopActivity() ?: return
            activity.startActivity(Intent(activity, activity.javaClass).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
        }
    }

    /**
     * Handler 回调监听
     */
    private inner class DockMessageCallback() : Handler.Callback {

        override fun handleMessage(msg: Message): Boolean {
            return false
        }
    }

    /**
     * 点击事件监听
     */
    private inner class ContainerClickListener : View.OnClickListener {

        override fun onClick(v: View?) {
            // Free windows ignore the click, because hideAdhesion only acts on states that are
            // docked or tucked.
            if (dockState != -1) hideAdhesion()
        }
    }

    /**
     * Takes the state from before the change. Its own dockState parameter, not the outer field,
     * picks which strip is reset.
     */
    private inner class HideAdhesionEndListener(val dockState: Int) : AnimatorListenerAdapter() {

        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            when (dockState) {
                0 -> {
                    // Removes the width added when the window tucked left, bringing it back to its
                    // pre-tuck size.
                    windowParams.width -= adhesionWidth
                    rightAdhesionView.apply {
                        translationX = 0.0f
                        visibility = View.GONE
                    }
                }

                else -> {
                    leftAdhesionView.apply {
                        translationX = 0.0f
                        // The left strip is made invisible and keeps its layout space, while the
                        // right one is removed from layout with GONE.
                        visibility = View.INVISIBLE
                    }
                }
            }
            // The narrowed width and the cleared strip are applied in one layout update.
            windowManager.updateViewLayout(floatWindow, windowParams)
        }
    }

}
