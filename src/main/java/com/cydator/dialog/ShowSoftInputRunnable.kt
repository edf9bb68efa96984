package com.cydator.dialog

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/**
 * 显示软键盘可运行类
 * 用于显示软键盘
 * 当用户需要输入时，会显示软键盘
 */
class ShowSoftInputRunnable(private val dialogFragment: SimulateClickSettingDialog, private val editText: EditText) : Runnable {

    /**
     * 运行显示软键盘的函数
     * 当用户需要输入时，会显示软键盘
     */
    override fun run() {
        // 获取当前活动的Context
        val context = dialogFragment.activity
        // 获取输入方法管理器
        val im: InputMethodManager =
            context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // 显示软键盘
        im.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }
}
