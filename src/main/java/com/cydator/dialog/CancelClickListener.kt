/*
 * Dismisses the PublishPlanDialog on click, even after its state was saved.
 */
package com.cydator.dialog

import android.view.View

/**
 * 取消按钮的点击事件监听器
 */
class CancelClickListener(
    private val dialog: PublishPlanDialog
) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismissAllowingStateLoss()
    }
}
