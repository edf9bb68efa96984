/*
 * Handles the save button of InputDialogFragment: a blank trimmed name shows a prompt and keeps
 * the dialog open, otherwise the name goes to the shared listener and the dialog closes.
 */
package com.cydator.dialog

import android.text.TextUtils
import android.view.View
import android.widget.EditText

import com.cydator.sdk.feature.utils.GmSpaceRuleSpUtils
import com.cydator.toast.UiHelper

class SaveRuleClickListener( // 文件名输入框
    private val fileNameEditText: EditText, // 对话框
    private val dialog: InputDialogFragment
) : View.OnClickListener {
    override fun onClick(view: View) {
        val fileName: String = fileNameEditText.text.trim().toString()
        if (TextUtils.isEmpty(fileName)) {
            UiHelper.showToast("请输入脚本名称", dialog.activity)
            return
        }
        // A non-empty recordId (a saved plan) takes the rename path, and otherwise the recorded
        // list is saved as a new rule.
        if (InputDialogFragment.recordId.isNotEmpty()) {
            if (InputDialogFragment.listener != null) {
                InputDialogFragment.listener!!.onModifyName(fileName)
            }
        } else {
            if (InputDialogFragment.listener != null) {
                // saveRule runs only when a listener is set, and its result goes straight to
                // onSave; config must be non-null on this path.
                InputDialogFragment.listener!!.onSave(
                    GmSpaceRuleSpUtils.saveRule(
                        fileName, InputDialogFragment.config!!.getRecordBeanList()))
            }
        }
        // Reached after either branch, even when no listener is set.
        dialog.dismissAllowingStateLoss()
    }
}
