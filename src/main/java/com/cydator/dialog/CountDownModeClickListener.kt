/*
 * Switches the settings dialog to countdown run mode (runType 2) and fills the hour, minute and
 * second fields from the current record.
 */
package com.cydator.dialog

import android.view.View

import com.cydator.recordcore.RecordStore
import com.cydator.toast.UiHelper

/**
 * 倒计时模式点击监听器
 */
class CountDownModeClickListener(
    private val dialog: SimulateClickSettingDialog,
    private val countdownSettings: View
) : View.OnClickListener {
    override fun onClick(v: View) {
        val oldRunType = dialog.runType
        // Tabs change only on a real switch, e.g. from runType 1 tab 1 is reset and tab 2
        // highlighted; clicking the active tab leaves them as they are.
        if (oldRunType != 2) {
            dialog.resetTab(dialog.runModeTabs, oldRunType)
            dialog.runType = 2
            dialog.highlightTab(dialog.runModeTabs, 2)
        }
        UiHelper.show(countdownSettings)
        // With no current record, the panel is shown but the fields keep their present text.
        val currentRecord = RecordStore.currentRecord
        if (currentRecord != null) {
            // The chosen mode is written back to the record, and each field's cursor is then moved
            // to the end of its text.
            currentRecord.runType = dialog.runType
            dialog.hourEdit.setText(currentRecord.countDownHour)
            dialog.hourEdit.setSelection(dialog.hourEdit.text.length)
            dialog.minuteEdit.setText(currentRecord.countDownMinute)
            dialog.minuteEdit.setSelection(dialog.minuteEdit.text.length)
            dialog.secondEdit.setText(currentRecord.countDownSecond)
            dialog.secondEdit.setSelection(dialog.secondEdit.text.length)
        }
    }
}
