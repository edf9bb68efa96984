/*
 * Dialog that asks for a review code. Cancel is handled by ReviewCodeCancelClickListener. Confirm
 * validates the text and sends it through HttpApi, with a ReviewCallback that holds this dialog.
 * onConfirm is a static slot, exposed to Java as a field, that stays shared across instances.
 */
package com.cydator.dialog

import android.widget.EditText
import com.cydator.dialog2.PluginDialogFragment
import com.cydator.sdk.feature.http.HttpApi
import com.cydator.sdk.feature.model.GmSimulateClickPlanReviewCodeModel
import com.cydator.toast.UiHelper

class ReviewCodeInputDialog : PluginDialogFragment() {
    companion object {
        @JvmField
        var onConfirm: (() -> Unit)? = null
    }
    override fun getLayoutName(): String {
        return "gamehelper_simulate_click_plan_review_input_code_dialog"
    }

    override fun setupViews() {
        val etCode = UiHelper.findChildWidget("gamehelper_simulate_click_plan_review_input_code_et_input", rootView) as EditText
        UiHelper.findChildWidget("gamehelper_simulate_click_plan_review_input_code_cancel", rootView)
            .setOnClickListener(ReviewCodeCancelClickListener(this))
        UiHelper.setOnClick(UiHelper.findChildWidget("gamehelper_simulate_click_plan_review_input_code_confirm", rootView)) {
            // Trimming first means whitespace-only input counts as empty and gets the toast
            // instead of a request.
            val code = etCode.text.trim().toString()
            if (code.isEmpty()) {
                UiHelper.showToast("请输入审核码~", 0, 1)
                return@setOnClick
            }
            val model = GmSimulateClickPlanReviewCodeModel.create(activity).apply {
                this.code = code
            }
            HttpApi.doSimulateClickPlanReviewCode(model, ReviewCallback(this))
        }
    }
}
