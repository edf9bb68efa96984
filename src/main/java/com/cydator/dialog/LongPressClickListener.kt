/*
 * Opens the long-press time dialog for the current linker click configuration. The click-type
 * dialog is dismissed in every case, even when no callback is set.
 */
package com.cydator.dialog

import android.app.Activity
import android.view.View
import com.cydator.sdk.feature.floatview.LinkerClickCallback

/**
 * 长按设置监听器
 * 功能：弹出长按设置弹窗
 */
class LongPressClickListener(private val fragment: ClickTypeDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        val callback = ClickTypeDialog.callback
        if (callback != null) {
            // The callback must be a LinkerClickCallback whose context is an Activity, or these
            // casts throw.
            val linkerCallback = callback as LinkerClickCallback
            LongPressTimeDialog.config = linkerCallback.config
            val dialog = LongPressTimeDialog()
            dialog.sizeRatio = 0.75
            dialog.show((linkerCallback.context as Activity).fragmentManager, "LongPressDialog")
        }
        fragment.dismissAllowingStateLoss()
    }
}
