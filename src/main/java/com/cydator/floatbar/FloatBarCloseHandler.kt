/*
 * Handles a click on the float bar's exit control. The checks run in order, so a bar loaded from a
 * record or a verified current record closes before the record list is read. A non-empty list
 * opens a TipDialog whose buttons hand off to FloatBarSaveExitAction or FloatBarExitAction.
 */
package com.cydator.floatbar

import android.view.View
import com.cydator.dialog.TipDialog
import com.cydator.recordcore.RecordStore
import com.cydator.sdk.feature.floatview.GmSimulateClickRecordFloatBar
import com.cydator.toast.UiHelper.logInfo

/**
 * 悬浮栏「退出」逻辑：
 * - 已载入记录或记录已校验时直接退出；
 * - 录制列表非空时弹框确认是否保存；
 * - 其余情况直接退出。
 */
class FloatBarCloseHandler(
    private val floatBar: GmSimulateClickRecordFloatBar
) : (View) -> Unit {
    override fun invoke(v: View) {
        when {
            floatBar.loadedFromRecord -> {
                GmSimulateClickRecordFloatBar.close(floatBar)
            }
            RecordStore.currentRecord?.isVerify == true -> {
                GmSimulateClickRecordFloatBar.close(floatBar)
            }
            else -> {
                // This is null when RecordStore has no current record or its list is null; null,
                // like true, falls through to a plain close.
                val recordListEmpty = RecordStore.currentRecord?.recordModelList?.isEmpty()
                ">>>>>>>>>>>>>>>>>>> 退出判断记录是否为空：$recordListEmpty".logInfo()
                if (recordListEmpty == false) {
                    // With no activity left in mContext, the click does nothing: no dialog and no
                    // close.
                    GmSimulateClickRecordFloatBar.mContext.get()?.let { activity ->
                        TipDialog.builder
                            .create(activity.fragmentManager)
                            .apply {
                                title = "保存提示"
                                content = "当前录制方案未保存、是否直接退出？"
                                confirmText = "保存"
                                cancelText = "退出"
                                cancelCallback = FloatBarExitAction(floatBar)
                                confirmCallback = FloatBarSaveExitAction(floatBar)
                            }
                            .show()
                    }
                } else {
                    GmSimulateClickRecordFloatBar.close(floatBar)
                }
            }
        }
    }
}
