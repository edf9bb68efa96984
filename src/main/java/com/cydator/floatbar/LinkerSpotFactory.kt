/*
 * Creates a swipe spot pair on the activity's window. It builds a new record model or reuses a
 * given one, and adds its tag to the config. It then attaches the start and end views to the decor
 * view and registers the start view under that tag, which is how the replay code finds it.
 */
package com.cydator.floatbar

import android.app.Activity
import android.view.ViewGroup
import android.widget.TextView
import com.cydator.recordcore.DisplayUtils
import com.cydator.recordcore.SpotViewRegistry
import com.cydator.sdk.feature.model.GmNormalSimulateClickRecordModel
import com.cydator.sdk.feature.model.GmSpaceLinkerConfig
import com.cydator.sdk.feature.view.GmTouchSwipeSpotView
import com.cydator.toast.UiHelper

/** The swipe (type 4) counterpart of TouchSpotFactory. */
object LinkerSpotFactory {
    /** A new swipe across the screen's middle third, or a restored one (record, already in config). */
    fun create(config: GmSpaceLinkerConfig, activity: Activity, record: GmNormalSimulateClickRecordModel? = null) {
        val model = record ?: GmNormalSimulateClickRecordModel().apply {
            // The rule number is bumped before it is read, so a new swipe takes the next number
            // for both its tag and its shown name.
            config.increaseRuleNumber()
            type = 4
            tag = UiHelper.buildTagKey(activity, "linker" + config.ruleNumber)
            name = config.ruleNumber.toString()
            val w = DisplayUtils.getScreenWidth(activity)
            y = DisplayUtils.getScreenHeight(activity) / 2f
            endY = y
            x = w / 3f
            // On a screen 1080 wide and 2400 high, the swipe runs from (360, 1200) to (720, 1200).
            endX = w * 2 / 3f
            config.recordBeanList.add(this)
        }
        // The tag is added for both new and restored records, but only a new record is added to
        // recordBeanList here.
        config.tagList.add(model.tag)
        val view = GmTouchSwipeSpotView(activity, model, RecordPositionListener(config, model.tag))
        view.config = config
        view.end.config = config
        // The start and end views both show the record's name in their "num" text.
        listOf(view, view.end).forEach { (UiHelper.findWidgetView(it, "num") as TextView).text = model.name }
        val decor = activity.window.decorView as ViewGroup
        decor.addView(view)
        decor.addView(view.end)
        // Registered last, once both views are attached; SimulateClickPlayer.playSwipeRecord looks
        // swipe spots up by this tag.
        SpotViewRegistry.putSwipeSpotView(model.tag, view)
    }
}
