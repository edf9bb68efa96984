/*
 * Confirms a new script name: it is trimmed, a blank one brings a prompt and keeps the dialog
 * open, and otherwise it goes to the shared listener's onModifyName before the dialog closes.
 */
package com.cydator.dialog

import android.text.TextUtils
import android.view.View
import android.widget.EditText

import com.cydator.toast.UiHelper

/**
 * 按钮点击事件监听器，处理确认按钮点击
 */
class RecordNameConfirmListener(
    private val etRecord: EditText,
    private val dialog: InputDialogFragment
) : View.OnClickListener {
    override fun onClick(v: View) {
        // 获取输入的文件名并去除首尾空格
        val fileName = etRecord.text.trim().toString()
        // 检查文件名是否为空
        if (TextUtils.isEmpty(fileName)) {
            UiHelper.showToast("请输入脚本名称", dialog.activity)
            return
        }
        // 通知回调并关闭对话框
        InputDialogFragment.listener?.onModifyName(fileName)
        dialog.dismissAllowingStateLoss()
    }
}
