/*
 * The constructor builds the bar. It inflates the layout and wires add, play, save and exit. It
 * then adds itself as a panel window on the activity's window token at 100,200, and registers in
 * FloatPanelManager.floatBars under the activity's class name. show keeps one bar per config in a
 * static map, so calling it again returns the existing bar. exit undoes each of these steps.
 * setPlaying starts a PlayLoopRunnable thread only when switching on.
 */
package com.cydator.sdk.feature.floatview

import android.app.Activity
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import com.cydator.callback.FloatViewBase
import com.cydator.callback.InputListener
import com.cydator.dialog.ClickTypeDialog
import com.cydator.dialog.InputDialogFragment
import com.cydator.floatpanel.FloatPanelManager
import com.cydator.recordcore.PlayLoopRunnable
import com.cydator.recordcore.SpotViewRegistry
import com.cydator.sdk.feature.model.GmSimulateClickRecordBaseModel
import com.cydator.sdk.feature.model.GmSpaceLinkerConfig
import com.cydator.toast.UiHelper

/**
 * The tap-spot bar over the game: add a spot (the click-type choice), run or stop the spots'
 * replay loop, save them as a plan, exit (the spots go away). FloatPanelManager.floatBars holds it
 * while it is open.
 */
class LinkerClickCallback private constructor(private val activity: Activity, override val config: GmSpaceLinkerConfig) :
    FloatViewBase(activity), GmFloatBar {
    private val windowManager = activity.getSystemService(Activity.WINDOW_SERVICE) as WindowManager
    private val playTv: TextView

    companion object {
        /**
         * Keyed by config; a bar stays here until exit removes it.
         */
        private val shown = HashMap<GmSpaceLinkerConfig, LinkerClickCallback>()

        /** The bar of config on activity, added the first time. */
        fun show(activity: Activity, config: GmSpaceLinkerConfig): LinkerClickCallback =
            shown.getOrPut(config) { LinkerClickCallback(activity, config) }

        /** Takes config's spots off the screen and forgets them. */
        fun clearSpots(config: GmSpaceLinkerConfig) {
            // Removes each tag's tap view and swipe view from the screen and the registry before
            // the lists are emptied.
            config.tagList.forEach {
                SpotViewRegistry.removeSpotView(it)
                SpotViewRegistry.getSwipeSpotView(it)?.remove()
                SpotViewRegistry.removeSwipeSpotView(it)
            }
            config.tagList.clear()
            config.recordBeanList.clear()
        }
    }

    init {
        UiHelper.inflateInto("gamehelper_linker_float_bar", this)
        playTv = UiHelper.findView("gamehelper_linker_bar_play", this) as TextView
        UiHelper.setOnClick(UiHelper.findView("gamehelper_linker_bar_add", this)) {
            // The dialog gets this bar through a static field that is set before it is shown.
            ClickTypeDialog.callback = this
            ClickTypeDialog().show(activity.fragmentManager, "gm_simulate_click_type_dialog")
        }
        // Toggles against config.playStatus, so the button label and the play state stay in step.
        UiHelper.setOnClick(playTv) { setPlaying(!config.playStatus) }
        UiHelper.setOnClick(UiHelper.findView("gamehelper_linker_bar_save", this)) { save() }
        UiHelper.setOnClick(UiHelper.findView("gamehelper_linker_bar_exit", this)) { exit() }
        // TYPE_APPLICATION_PANEL with the decor view's token ties the bar to this activity's
        // window, so that window must already be attached when show is first called.
        windowManager.addView(this, WindowManager.LayoutParams().apply {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL
            token = activity.window.decorView.windowToken
            // NOT_FOCUSABLE and NOT_TOUCH_MODAL let key input, and touches outside the bar, reach
            // the window underneath.
            flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            format = PixelFormat.RGBA_8888
            gravity = Gravity.START or Gravity.TOP
            width = WindowManager.LayoutParams.WRAP_CONTENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
            x = 100
            y = 200
        })
        // Another bar on the same activity replaces this entry.
        FloatPanelManager.floatBars[activity.javaClass.name] = this
    }

    /** Starts the replay loop on its own thread, or stops it. */
    fun setPlaying(play: Boolean) {
        // A call with the current state does nothing, so exit's setPlaying(false) adds nothing
        // when the loop is already stopped.
        if (play == config.playStatus) return
        config.playStatus = play
        playTv.text = if (play) "停止" else "运行"
        // Only starting spawns a thread; stopping just clears config.playStatus.
        if (play) Thread(PlayLoopRunnable(config)).start()
    }

    private fun save() {
        // The suggested name is a fixed prefix followed by config.ruleNumber.
        InputDialogFragment.show(activity.fragmentManager, config, "方案" + config.ruleNumber, object : InputListener {
            override fun onModifyName(name: String) {}

            override fun onSave(record: GmSimulateClickRecordBaseModel) {
                // config is marked saved only once the dialog reports a save.
                config.saved = true
                UiHelper.showMessage("保存成功~", 0, 1)
            }
        })
    }

    /** Stops the replay, takes the spots off the screen and forgets them. */
    fun exit() {
        setPlaying(false)
        clearSpots(config)
        // Resets ruleNumber, so the next suggested name counts from 0 again.
        config.ruleNumber = 0
        // Removed from shown, so the next show for this config builds a fresh bar.
        shown.remove(config)
        FloatPanelManager.floatBars.remove(activity.javaClass.name)
        windowManager.removeViewImmediate(this)
    }
}
