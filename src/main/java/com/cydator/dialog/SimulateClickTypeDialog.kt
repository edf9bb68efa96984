/*
 * Shows the choice between the two auto-click modes. setupViews copies the static boxViewListener
 * into the base class's listener, so the base onDismiss reports to it, and touches on the root go
 * to TouchConsumer.INSTANCE. The spots button builds a LinkerClickCallback from the saved linker
 * config, stores it in ClickTypeDialog's static callback and shows ClickTypeDialog, whose click
 * listeners read that static. The path button calls GmSimulateClickRecordFloatBar.build.
 */
package com.cydator.dialog

import android.content.DialogInterface
import com.cydator.dialog2.PluginDialogFragment
import com.cydator.recordcore.SpaceLinkerConfigStore
import com.cydator.sdk.common.base.inerface.GmtBoxViewListener
import com.cydator.sdk.feature.floatview.GmSimulateClickRecordFloatBar
import com.cydator.sdk.feature.floatview.LinkerClickCallback
import com.cydator.toast.UiHelper

/**
 * The panel's create: the choice between the two auto-click modes, tap spots (the linker bar, then
 * the click type) or a new path recording (the record bar). Closing it runs onDismissCallback.
 */
class SimulateClickTypeDialog : PluginDialogFragment() {
    override fun getLayoutName() = "gamehelper_simulate_click_type_dialog"

    override fun setupViews() {
        // boxViewListener must be set before the dialog is shown, because it is copied only once,
        // here.
        listener = boxViewListener
        rootView.setOnTouchListener(TouchConsumer.INSTANCE)
        UiHelper.setOnClick(UiHelper.findChildWidget("gamehelper_simulate_click_type_spots", rootView)) {
            dismissAllowingStateLoss()
            ClickTypeDialog.callback = LinkerClickCallback.show(activity, SpaceLinkerConfigStore.getSpaceLinkerConfig(activity))
            ClickTypeDialog().show(activity.fragmentManager, "gm_simulate_click_type_dialog")
        }
        UiHelper.setOnClick(UiHelper.findChildWidget("gamehelper_simulate_click_type_path", rootView)) {
            dismissAllowingStateLoss()
            GmSimulateClickRecordFloatBar.build(activity)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after the base class has notified its listener, whatever closed the dialog.
        onDismissCallback?.invoke()
    }

    companion object {
        var onDismissCallback: (() -> Unit)? = null
        var boxViewListener: GmtBoxViewListener? = null
    }
}
