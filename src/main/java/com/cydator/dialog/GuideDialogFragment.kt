/*
 * Full-screen dialog that shows the tutorial page in a WebView. onCreateView inflates the plugin
 * layout, pads the top bar, makes the back button dismiss the dialog and loads the tutorial
 * address. onActivityCreated removes the title bar, and onStart stretches the window to fill the
 * screen over a transparent background.
 */
package com.cydator.dialog

import android.app.DialogFragment
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.WebSettings
import android.webkit.WebView
import com.cydator.resource.PluginHelper
import com.cydator.toast.UiHelper

/**
 * 教程文档弹窗
 * 功能：显示点击教程文档
 */
class GuideDialogFragment : DialogFragment() {

    /** 弹窗视图 */
    var guideView: View? = null

    /**
     * Each setup step runs inside guideView?.let. If the plugin layout cannot be inflated, every
     * step is skipped and null is returned, so the dialog gets no content view.
     */
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // 加载布局文件
        guideView = PluginHelper.getInstance(activity)?.inflateLayout("gamehelper_click_guide")

        // 顶部栏 appbar 加固定 padding
        guideView?.let { v ->
            val topBar = UiHelper.findWidgetView(v, "appbar")
            val ctx = topBar.context
            topBar.setPadding(
                UiHelper.dpToPx(12f, ctx),
                UiHelper.dpToPx(10f, ctx),
                0,
                UiHelper.dpToPx(10f, ctx)
            )
        }

        // 关闭按钮
        guideView?.let { v ->
            UiHelper.setOnClick(UiHelper.findWidgetView(v, "back")) {
                dismiss()
            }
        }

        // 配置 WebView 加载教程文档
        guideView?.let { v ->
            val webView = UiHelper.findWidgetView(v, "webview") as WebView
            // Zoom is enabled but the on-screen zoom buttons are hidden. The page is fitted to the
            // screen width through the wide viewport and overview mode.
            with(webView.settings) {
                javaScriptEnabled = true
                setSupportZoom(true)
                useWideViewPort = true
                setBuiltInZoomControls(true)
                setDisplayZoomControls(false)
                loadWithOverviewMode = true
                layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            }
            webView.loadUrl(UiHelper.tutorialUrl)
        }

        return guideView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // 设置窗口特性
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        // The no-title feature is requested before super, because the base class installs the
        // dialog's content view and window features must be set before that.
        super.onActivityCreated(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()

        // 设置弹窗窗口大小（全屏）
        dialog?.window?.let { window ->
            val layoutParams = window.attributes
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.dimAmount = 0.5f
            // The size goes through setLayout, and the edited attributes are also written back,
            // because the window only applies attribute changes when they are reassigned.
            window.setLayout(layoutParams.width, layoutParams.height)
            window.attributes = layoutParams
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }
}
