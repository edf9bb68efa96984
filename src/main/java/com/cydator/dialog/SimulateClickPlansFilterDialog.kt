/*
 * Lets the user pick a plan filter with two radio buttons. The current choice and both callbacks
 * live in the companion, so the opener sets them before showing the dialog, and they outlast the
 * instance. Changes in the radio group go to FitModeCheckedListener. Confirm and cancel taps go to
 * their own listeners, which receive this dialog.
 */
package com.cydator.dialog

import android.content.DialogInterface
import android.widget.RadioButton
import android.widget.RadioGroup
import com.cydator.dialog2.PluginDialogFragment
import com.cydator.toast.UiHelper

/** Filters the published plans: all (0) or those that fit this screen (1). */
class SimulateClickPlansFilterDialog : PluginDialogFragment() {
    companion object {
        /**
         * Any value other than 1 checks the all button when the dialog opens.
         */
        var selectedFilter = 0
        var onCancel: (() -> Unit)? = null
        var onFilterSelected: ((Int) -> Unit)? = null
    }

    override fun getLayoutName() = "gamehelper_simulate_click_plans_filter_dialog"

    override fun setupViews() {
        val all = UiHelper.findChildWidget("gamehelper_plans_filter_all", rootView) as RadioButton
        val fit = UiHelper.findChildWidget("gamehelper_plans_filter_fit", rootView) as RadioButton
        (if (selectedFilter == 1) fit else all).isChecked = true
        (UiHelper.findChildWidget("gamehelper_plans_filter_group", rootView) as RadioGroup)
            .setOnCheckedChangeListener(FitModeCheckedListener(all, fit))
        UiHelper.findChildWidget("gamehelper_plans_filter_confirm", rootView).setOnClickListener(PlansFilterConfirmClickListener(this))
        UiHelper.findChildWidget("gamehelper_plans_filter_cancel", rootView).setOnClickListener(PlansFilterCancelClickListener(this))
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Runs when the dialog is cancelled by the back key or by an outside touch. With no
        // callback set, nothing else happens.
        onCancel?.invoke()
    }
}
