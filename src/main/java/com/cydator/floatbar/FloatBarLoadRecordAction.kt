/*
 * Copies the loop and run type of RecordStore's current record onto the float bar, refreshes
 * play/pause and resets the tip text to zero elapsed time.
 */
package com.cydator.floatbar

import com.cydator.text.TextBuilder
import com.cydator.recordcore.RecordStore
import com.cydator.sdk.feature.floatview.GmSimulateClickRecordFloatBar
import com.cydator.toast.UiHelper.logDebug

class FloatBarLoadRecordAction(
    private val floatBar: GmSimulateClickRecordFloatBar
) : () -> Unit {

    override fun invoke() {
        // The flag is set even when there is no current record, so the bar then exits without a
        // save prompt.
        floatBar.loadedFromRecord = true
        RecordStore.currentRecord?.let { currentRecord ->
            floatBar.loopType = currentRecord.loopType
            floatBar.runType = currentRecord.runType
            ">>>>>>>>>>>> $currentRecord".logDebug()
            floatBar.updatePlayPauseView(floatBar.playPauseTv)
            // loopType 0 shows only the time; otherwise a loopCount of 5, say, gives "1/5 已运行
            // 00:00:00".
            val text = if (currentRecord.loopType == 0) {
                "已运行 00:00:00"
            } else {
                TextBuilder.start("1/")
                    .append(currentRecord.loopCount)
                    .append(" 已运行 00:00:00").toString()
            }
            floatBar.tipTv.text = text
        }
    }
}
