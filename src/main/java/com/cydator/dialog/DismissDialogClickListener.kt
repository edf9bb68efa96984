package com.cydator.dialog

import android.view.View

/**
 * 关闭对话框单击监听器
 * 用于处理关闭按钮的点击事件
 * 当用户点击关闭按钮时，会关闭当前的对话框
 */
class DismissDialogClickListener(private val dialog: VideoPlayerFragment) : View.OnClickListener {

    /**
     * 处理点击事件
     * 当用户点击关闭按钮时，会关闭当前的对话框
     */
    override fun onClick(v: View?) {
        // 关闭对话框并允许状态丢失
        dialog.dismissAllowingStateLoss()
    }
}
