/*
 * Supplies the WindowManager and layout params that a subclass's floatWindow is added with. show
 * adds the window only if it has no parent, and dismiss removes it only if it has one, so repeated
 * calls do nothing extra. floatWindow must be set before either is called. GmLifecycleUtils.init
 * must have run before construction, because the window manager comes from its application.
 */
package com.cydator.sdk.feature.floatview

import android.content.Context
import android.content.res.Configuration
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.WindowManager
import com.cydator.sdk.common.base.lifecycle.GmLifecycleUtils

/**
 * A float window over other apps (an application overlay, so it stays when the game's task goes
 * to the back): the GmFloatWindow a subclass sets up, placed by windowParams from the top left,
 * not focusable and free to reach past the screen's edges.
 */
open class BaseFloatWindow : GmFloatWindow.OnConfigurationChangedListener {
    lateinit var floatWindow: GmFloatWindow
    /**
     * Read from GmLifecycleUtils.application when the object is constructed.
     */
    val windowManager = GmLifecycleUtils.application.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    @Suppress("DEPRECATION")
    val windowParams = WindowManager.LayoutParams().apply {
        // API 26 and up use TYPE_APPLICATION_OVERLAY for overlays; older versions use the
        // deprecated TYPE_PHONE.
        type = if (Build.VERSION.SDK_INT >= 26) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_PHONE
        flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        format = PixelFormat.TRANSLUCENT
        gravity = Gravity.TOP or Gravity.START
    }

    /**
     * Does nothing by default; subclasses may override it.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {}

    fun show() {
        if (floatWindow.parent == null) windowManager.addView(floatWindow, windowParams)
    }

    open fun dismiss() {
        // removeViewImmediate detaches the view synchronously, so the parent check in show sees
        // null right after.
        if (floatWindow.parent != null) windowManager.removeViewImmediate(floatWindow)
    }
}
