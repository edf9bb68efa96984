/*
 * Shows a two-button tip dialog whose texts, colour and callbacks come from the static config
 * Builder. A caller goes through builder.create, which replaces config with a fresh Builder bound
 * to the fragment manager, then chains setters and calls show. setupViews later reads config, not
 * the Builder that show was called on, when it fills the views and wires the buttons.
 */
package com.cydator.dialog

import android.app.FragmentManager
import android.widget.TextView
import com.cydator.dialog2.PluginDialogFragment
import com.cydator.toast.UiHelper

class TipDialog : PluginDialogFragment() {
    companion object {
        /**
         * Shared by every TipDialog. A dialog shows whatever config holds when its views are set
         * up, so a later create call made before that point changes what it displays.
         */
        var config:Builder =  Builder()
        val builder=Starter()
    }

    override fun getLayoutName(): String {
        return "gamehelper_tip_dialog"
    }

    override fun setupViews() {
        val cancelBt = UiHelper.findViewByName("cancel", rootView) as TextView
        val confirmBt = UiHelper.findViewByName("confirm", rootView) as TextView

        val config=TipDialog.config
        (UiHelper.findViewByName("content", rootView) as TextView).text = config.content
        (UiHelper.findViewByName("tip", rootView) as TextView).text = config.title

        cancelBt.setText(config.cancelText)
        confirmBt.setText(config.confirmText)
        // A value of -1 means no colour was set, which leaves the layout's confirm colour in
        // place.
        if (config.confirmTextColor != -1) {
            confirmBt.setTextColor(config.confirmTextColor)
        }

        cancelBt.setOnClickListener {
            // The cancel callback runs before the dismiss; with no callback set, the button only
            // dismisses the dialog.
            config.cancelCallback?.invoke()
            dismissAllowingStateLoss()
        }
        confirmBt.setOnClickListener(ConfirmClickListener(this@TipDialog))

    }

    class Starter  {
        fun create(fragmentManager: FragmentManager): Builder {
            // A new Builder each time keeps the texts and callbacks of a previous dialog from
            // carrying over.
            config=Builder()
            config.fragmentManager = fragmentManager
            return config
        }
    }
    class Builder {
        /**
         * 设置取消按钮文字
         * @param cancelTv 取消按钮要显示的文字内容
         * @return builder对象
         */
        fun setCancelText(cancelTv: String): Builder {
            cancelText = cancelTv
            return this
        }

        /**
         * @param onCancel 点击取消按钮时执行的方法
         * @return builder对象
         */
        fun setCancelCallback(onCancel :() -> Unit ): Builder {
            cancelCallback = onCancel
            return this
        }

        /**
         * 显示tip弹窗
         */
        fun show(): TipDialog {
            val f = TipDialog()
            // Each dialog gets a size ratio of 0.75 and is added without a tag.
            f.sizeRatio=0.75
            f.show(fragmentManager, null)
            return f
        }

        /**
         * @param confirmTv 确认按钮要显示的文字内容
         * @return 此builder对象
         */
        fun setConfirmText(confirmTv: String): Builder {
            confirmText = confirmTv
            return this
        }

        fun setConfirmCallback(onConfirm: () -> Unit): Builder {
            confirmCallback = onConfirm
            return this
        }


        /**
         * @param content 弹窗内容
         * @return 此build对象
         */

        fun setContent(content: String): Builder {
            this.content = content
            return this
        }

        var fragmentManager: FragmentManager? = null

        /**
         * 弹窗标题
         */
        var title: String = "温馨提示"

        /**
         * 确认按钮文字
         */
        var confirmText: String = "确定"

        /**
         * 确认按钮文字颜色
         */
        var confirmTextColor: Int = -1

        /**
         * 内容
         */
        var content: String = ""

        /**
         * 取消按钮文字
         */
        var cancelText: String = "取消"


        /**
         * 取消回调
         */
        var cancelCallback: (() -> Unit)? = null

        /**
         * 确认回调
         */
        var confirmCallback: (() -> Unit)? = null
    }
}
