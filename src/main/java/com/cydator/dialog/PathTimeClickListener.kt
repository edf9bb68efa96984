/*
 * Switches the settings dialog to run type 1 when clicked and shows the time layout. It moves the
 * tab highlight off the previously active tab, stores the new run type in the current record, and
 * fills the hour, minute and second fields from that record.
 */
package com.cydator.dialog

import android.view.View
import com.cydator.recordcore.RecordStore
import com.cydator.toast.UiHelper

class PathTimeClickListener(private val dialog: SimulateClickSettingDialog, private val timeLayout: View) : View.OnClickListener {
    public override fun onClick(v: View?) {
        // The old tab is reset and tab 1 highlighted only when another mode is active, so repeated
        // clicks leave the tabs alone.
        if (this.dialog.runType != 1) {
            this.dialog.resetTab(this.dialog.runModeTabs, this.dialog.runType)
            this.dialog.runType = 1
            this.dialog.highlightTab(this.dialog.runModeTabs, 1)
        }
        UiHelper.show(this.timeLayout)
        // With no current record, only the tabs and the time layout change.
        val currentRecord = RecordStore.currentRecord
        if (currentRecord != null) {
            currentRecord.runType = this.dialog.runType
            this.dialog.hourEdit.setText(currentRecord.hour)
            // Puts the cursor at the end of the text just set.
            this.dialog.hourEdit.setSelection(this.dialog.hourEdit.text.length)
            this.dialog.minuteEdit.setText(currentRecord.minute)
            this.dialog.minuteEdit.setSelection(this.dialog.minuteEdit.text.length)
            this.dialog.secondEdit.setText(currentRecord.second)
            this.dialog.secondEdit.setSelection(this.dialog.secondEdit.text.length)
        }
    }
}
