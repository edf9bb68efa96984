/*
 * Dialog for picking a click type (single, double, long press or slide) or cancelling; setupViews
 * looks up each widget by name in rootView and gives it a listener that holds this dialog.
 */
package com.cydator.dialog

import com.cydator.dialog2.PluginDialogFragment
import com.cydator.callback.FloatViewBase
import com.cydator.toast.UiHelper

class ClickTypeDialog : PluginDialogFragment() {
    override fun getLayoutName(): String {
        return "gamehelper_click_type_dialog"
    }

    override fun setupViews() {
        UiHelper.findChildWidget("single", rootView).setOnClickListener(SingleClickListener(this))
        UiHelper.findChildWidget("double_click", rootView).setOnClickListener(DoubleClickListener(this))
        UiHelper.findChildWidget("long_click", rootView).setOnClickListener(LongPressClickListener(this))
        UiHelper.findChildWidget("slide_click", rootView).setOnClickListener(SlideClickListener(this))
        UiHelper.findChildWidget("cancel", rootView).setOnClickListener(CloseClickListener(this))
    }

    companion object {
        /**
         * Kept in the companion object, so every instance shares it and it stays set after a
         * dialog closes.
         */
        var callback: FloatViewBase? = null
    }
}
