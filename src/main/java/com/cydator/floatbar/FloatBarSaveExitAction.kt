/*
 * The close at the end runs whether or not RecordStore holds a record, so with none the bar closes
 * with no save and no toast.
 */
package com.cydator.floatbar

import com.cydator.recordcore.RecordStore
import com.cydator.sdk.feature.floatview.GmSimulateClickRecordFloatBar
import com.cydator.sdk.feature.utils.GmSpaceRuleSpUtils
import com.cydator.toast.UiHelper.showToastWithDuration

/** [FloatBarCloseHandler] 对话框「保存」按钮回调：写入当前记录后退出悬浮栏。 */
class FloatBarSaveExitAction(
    private val floatBar: GmSimulateClickRecordFloatBar
) : () -> Unit {
    override fun invoke() {
        RecordStore.currentRecord?.let {
            GmSpaceRuleSpUtils.saveOrUpdatePathRecord(it)
            "保存成功~".showToastWithDuration()
        }
        GmSimulateClickRecordFloatBar.close(floatBar)
    }
}
