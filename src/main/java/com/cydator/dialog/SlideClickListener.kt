/*
 * The slide-click counterpart of SingleClickListener. It reads the same static
 * ClickTypeDialog.callback but hands its config and Activity to LinkerSpotFactory.create, then
 * dismisses whether or not a callback was set.
 */
package com.cydator.dialog

import android.app.Activity
import android.view.View
import com.cydator.floatbar.LinkerSpotFactory
import com.cydator.sdk.feature.floatview.LinkerClickCallback

/**
 * 滑动点击监听器
 * 功能：按当前配置交给 LinkerSpotFactory 处理后关闭弹窗
 */
class SlideClickListener(private val fragment: ClickTypeDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        val callback = ClickTypeDialog.callback
        if (callback != null) {
            // Both casts throw ClassCastException if the callback is another type or its context
            // is not an Activity.
            val linkerCallback = callback as LinkerClickCallback
            LinkerSpotFactory.create(linkerCallback.config, linkerCallback.context as Activity)
        }
        // 关闭当前对话框
        fragment.dismissAllowingStateLoss()
    }
}
