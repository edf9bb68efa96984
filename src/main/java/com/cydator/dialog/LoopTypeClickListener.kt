/*
 * Selects loop type 1 on the setting dialog, saves it to the current record and hides the loop
 * chooser.
 */
package com.cydator.dialog

import android.view.View
import com.cydator.recordcore.RecordStore
import com.cydator.toast.UiHelper

/**
 * 循环方式切换监听器
 * 功能：切换到对应循环方式并保存到当前录制
 */
class LoopTypeClickListener(
    private val owner: SimulateClickSettingDialog,
    private val loopView: View
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The tabs are redrawn only when the type actually changes. The record is still updated
        // and the chooser hidden when 1 was already selected.
        if (owner.loopType != 1) {
            owner.resetTab(owner.loopTabs, owner.loopType)
            owner.loopType = 1
            owner.highlightTab(owner.loopTabs, 1)
        }
        RecordStore.currentRecord?.loopType = owner.loopType
        // 隐藏循环选择界面
        UiHelper.hideView(loopView)
    }
}
