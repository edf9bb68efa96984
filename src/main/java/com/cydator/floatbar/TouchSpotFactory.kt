/*
 * Builds one touch spot for a linker config and adds it to an activity's window. A given record is
 * reused and its tag comes from its name; without one, the rule number is raised and a new record,
 * centred on screen, is appended to the config's list. Either way the tag joins tagList, and the
 * view is registered in SpotViewRegistry under that tag, pulsed and labelled with the record's
 * name. RecordPositionListener writes later moves back into the record.
 */
package com.cydator.floatbar

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cydator.text.TextBuilder
import com.cydator.recordcore.AnimationHelper
import com.cydator.recordcore.DisplayUtils
import com.cydator.recordcore.SpotViewRegistry
import com.cydator.sdk.feature.model.GmNormalSimulateClickRecordModel
import com.cydator.sdk.feature.model.GmSpaceLinkerConfig
import com.cydator.sdk.feature.view.GmTouchSpotView
import com.cydator.toast.UiHelper.buildTagKey
import com.cydator.toast.UiHelper.buildTagKeyInstance
import com.cydator.toast.UiHelper.findWidgetView

object TouchSpotFactory {

    fun createLinkerSpot(
        config: GmSpaceLinkerConfig,
        activity: Activity,
        recordType: Int,
        longTime: Long = 0,
        record: GmNormalSimulateClickRecordModel? = null,
        onViewBound: (() -> Unit)? = null
    ) {
        // Puts the spot on the activity's screen, then tells onViewBound.
        fun bindView(view: View) {
            (activity.window.decorView as ViewGroup).addView(view)
            // Runs right after addView, before config is assigned and the view is registered.
            onViewBound?.invoke()
        }
        val tag: String
        val record = if (record != null) {
            // For example, name "3" on com.a.MainActivity gives "com.a.MainActivity-linker3".
            tag = TextBuilder.start("linker")
                .append(record.name)
                .toString()
                .buildTagKeyInstance(activity = activity)
            config.tagList.add(tag)
            // ruleNumber follows the list's current size; the given record itself is not added to
            // the list here.
            config.ruleNumber = config.recordBeanList.size
            config.saved = true
            record
        } else {
            // The number is raised before the tag is built, so the new number appears in both the
            // tag and the name.
            config.increaseRuleNumber()
            tag = buildTagKey(
                activity,
                "linker" + config.ruleNumber,
            )
            config.tagList.add(tag)

            GmNormalSimulateClickRecordModel()
                .apply {
                    type = recordType
                    this.tag = tag
                    x = DisplayUtils.getScreenWidth(activity) / 2f
                    y = DisplayUtils.getScreenHeight(activity) / 2f
                    name = config.ruleNumber.toString()
                    this.longTime = longTime
                    config.recordBeanList.add(this)
                }
        }
        val view = GmTouchSpotView(
            activity,
            record.x,
            record.y,
            0,
            RecordPositionListener(config, tag),
        ).apply {
            bindView(this)
            this.config = config
            SpotViewRegistry.putSpotView(tag, this)
            AnimationHelper.pulse(this, 600L, 1f, 1.3f, 1f)
        }
        (findWidgetView(view, "num") as TextView).text = record.name
    }
}
