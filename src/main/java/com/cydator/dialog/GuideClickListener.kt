/*
 * Click handler that shows the tutorial dialog through the host activity's fragment manager under
 * the tag guide.
 */
package com.cydator.dialog

import android.view.View

/**
 * 教程文档点击监听器
 * 功能：点击后显示教程文档弹窗
 */
class GuideClickListener(private val dialogFragment: SimulateClickDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        GuideDialogFragment().show(dialogFragment.activity.fragmentManager, "guide")
    }
}
