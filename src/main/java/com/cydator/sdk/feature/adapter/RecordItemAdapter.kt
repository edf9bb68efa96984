/*
 * Binds each saved plan to a row showing its name, its publish status and four actions. A plan's
 * status comes from publishPlans, matched by record id. Run first closes the "simulateClickPanel"
 * dialog. It then either hands a path record to RecordStore and opens the record bar, or rebuilds
 * config's spots from the plan and shows the tap-spot bar. Rename, delete and publish go through
 * their own dialogs and GmSpaceRuleSpUtils. setConfig must be called before run can show tap
 * spots, and setCallBack before deletes are reported back.
 */
package com.cydator.sdk.feature.adapter

import android.animation.ValueAnimator
import android.app.Activity
import android.app.DialogFragment
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.cydator.callback.InputListener
import com.cydator.dialog.BubbleTipDialog
import com.cydator.dialog.InputDialogFragment
import com.cydator.dialog.PublishPlanDialog
import com.cydator.dialog.TipDialog
import com.cydator.floatbar.LinkerSpotFactory
import com.cydator.floatbar.TouchSpotFactory
import com.cydator.listener.RecordListChangeListener
import com.cydator.recordcore.RecordStore
import com.cydator.recordcore.ScaleUpdateListener
import com.cydator.sdk.feature.floatview.GmSimulateClickRecordFloatBar
import com.cydator.sdk.feature.floatview.LinkerClickCallback
import com.cydator.sdk.feature.model.GmPathRecordList
import com.cydator.sdk.feature.model.GmResponseSimulateClickPublishPlansModel
import com.cydator.sdk.feature.model.GmSimulateClickRecordBaseModel
import com.cydator.sdk.feature.model.GmSpaceLinkerConfig
import com.cydator.sdk.feature.utils.GmSpaceRuleSpUtils
import com.cydator.toast.UiHelper

/**
 * The saved plans with their publish state: run (a path record on the record bar, tap spots on
 * the screen with their bar), rename, delete, publish. Coming from a remote plan, the first row
 * (the plan just added) pulses.
 */
class RecordItemAdapter(
    private val activity: Activity,
    private val layoutRes: Int,
    private val records: MutableList<GmSimulateClickRecordBaseModel>,
    private val scaleAnimation: ValueAnimator,
    private val isFromRemote: Boolean
) : ArrayAdapter<GmSimulateClickRecordBaseModel>(activity, layoutRes, records) {
    /**
     * Empty until setPublishPlans is called, so every row's status label starts blank.
     */
    private var publishPlans = listOf<GmResponseSimulateClickPublishPlansModel>()
    private var config: GmSpaceLinkerConfig? = null
    private var callBack: RecordListChangeListener? = null
    /**
     * Set on the first pulse, so rebinding row 0 later neither adds another update listener nor
     * restarts the animation.
     */
    private var pulsed = false

    fun setPublishPlans(plans: List<GmResponseSimulateClickPublishPlansModel>) {
        publishPlans = plans
        // Rebinds the rows, so their status labels follow the new list.
        notifyDataSetChanged()
    }

    fun setConfig(config: GmSpaceLinkerConfig) {
        this.config = config
    }

    fun setCallBack(callBack: RecordListChangeListener) {
        this.callBack = callBack
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: UiHelper.inflateLayoutView("gamehelper_click_record_item")
        val record = records[position]
        (UiHelper.findView("gamehelper_record_item_name", view) as TextView).text = record.name
        // The first plan with this record's id decides the status; a record with no match gets a
        // blank label.
        val state = publishPlans.firstOrNull { it.recordId == record.id }
        val stateTv = UiHelper.findView("gamehelper_record_item_state", view) as TextView
        // Statuses 0, 1 and 2 each get their own label; any other value, or no matching plan,
        // leaves the label empty.
        stateTv.text = when (state?.status) {
            0 -> "审核中"
            1 -> "已发布"
            2 -> "未通过"
            else -> ""
        }
        // Every row's label is clickable, but only status 2 opens the bubble, which shows the
        // reject reason and offers a retry that republishes.
        UiHelper.setOnClick(stateTv) {
            if (state?.status == 2) BubbleTipDialog().apply {
                setAnchorView(stateTv)
                // A null reason shows as empty text.
                rejectReason = state.reason ?: ""
                onRetry = { publish(record) }
            }.show(activity.fragmentManager, "gm_bubble_plan_tip")
        }
        UiHelper.setOnClick(UiHelper.findView("gamehelper_record_item_run", view)) { run(record) }
        UiHelper.setOnClick(UiHelper.findView("gamehelper_record_item_rename", view)) { rename(record) }
        UiHelper.setOnClick(UiHelper.findView("gamehelper_record_item_delete", view)) { delete(record) }
        UiHelper.setOnClick(UiHelper.findView("gamehelper_record_item_publish", view)) { publish(record) }
        // getView for row 0 can run many times, so pulsed limits the pulse to the first bind. The
        // shared scaleAnimation then scales this row's view over 600 ms.
        if (isFromRemote && position == 0 && !pulsed) {
            pulsed = true
            scaleAnimation.addUpdateListener(ScaleUpdateListener(view))
            scaleAnimation.duration = 600
            scaleAnimation.start()
        }
        return view
    }

    /**
     * as? plus ?. make this a no-op when no dialog has that tag.
     */
    private fun closePanel() =
        (activity.fragmentManager.findFragmentByTag("simulateClickPanel") as? DialogFragment)?.dismissAllowingStateLoss()

    /** A path record runs on the record bar; tap spots go back on the screen with their bar. */
    private fun run(record: GmSimulateClickRecordBaseModel) {
        // Closes the list dialog before either branch runs.
        closePanel()
        if (record is GmPathRecordList) {
            // Path records need no config; they are handed over through RecordStore.currentRecord
            // before the bar is built.
            RecordStore.currentRecord = record
            GmSimulateClickRecordFloatBar.build(activity, true)
            return
        }
        // Tap spots need the config from setConfig; without it the run ends here, with the panel
        // already closed.
        val config = config ?: return
        // Clears any spots already on screen, so a second run does not stack the spots of two
        // plans.
        LinkerClickCallback.clearSpots(config)
        // Each step is copied into config and given a view: type 4 makes a linker spot, and any
        // other type makes a touch spot with its type and longTime.
        for (bean in record.recordBeanList) {
            config.recordBeanList.add(bean)
            if (bean.type == 4) LinkerSpotFactory.create(config, activity, bean)
            else TouchSpotFactory.createLinkerSpot(config, activity, bean.type, bean.longTime, bean)
        }
        // show returns the bar already open for this config, so running another plan does not add
        // a second bar.
        LinkerClickCallback.show(activity, config)
    }

    private fun rename(record: GmSimulateClickRecordBaseModel) {
        // Without setConfig, a fresh GmSpaceLinkerConfig is passed. Only onModifyName acts here:
        // it saves the new name and redraws the rows.
        InputDialogFragment.showWithId(activity.fragmentManager, config ?: GmSpaceLinkerConfig(), record.id, record.name, object : InputListener {
            override fun onModifyName(name: String) {
                record.name = name
                GmSpaceRuleSpUtils.saveOrUpdatePathRecord(record)
                notifyDataSetChanged()
            }

            override fun onSave(record: GmSimulateClickRecordBaseModel) {}
        })
    }

    private fun delete(record: GmSimulateClickRecordBaseModel) {
        TipDialog.builder.create(activity.fragmentManager).apply {
            content = "确定删除方案“" + record.name + "”?"
            // The plan leaves storage and the list only when the user confirms. The listener then
            // gets a copy of the list, so later changes here do not reach it.
            confirmCallback = {
                GmSpaceRuleSpUtils.removeRecord(record.id)
                records.remove(record)
                notifyDataSetChanged()
                callBack?.callBack(ArrayList(records))
            }
        }.show()
    }

    private fun publish(record: GmSimulateClickRecordBaseModel) {
        // The dialog reads the plan from a static field, which is set just before show; each
        // publish overwrites the previous plan.
        PublishPlanDialog.record = record
        PublishPlanDialog().show(activity.fragmentManager, "gm_simulate_click_publish_dialog")
    }
}
