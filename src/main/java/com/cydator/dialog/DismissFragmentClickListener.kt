package com.cydator.dialog

import android.view.View

/**
 * 关闭片段单击监听器
 * 用于处理关闭按钮的点击事件
 * 当用户点击关闭按钮时，会关闭当前的对话框
 */
class DismissFragmentClickListener(private val dialog: LongPressTimeDialog) : View.OnClickListener {
    /**
     * 处理关闭按钮的点击事件
     * 当用户点击关闭按钮时，会关闭当前的对话框
     */
    override fun onClick(v: View?) {
        // 关闭对话框（允许状态丢失）
        dialog.dismissAllowingStateLoss()
    }
}
