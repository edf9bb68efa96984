package com.cydator.recordcore

import android.os.Build
import android.view.ActionMode
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.SearchEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import com.cydator.floatbar.SpotViewOwner

/**
 * Holds wrappers keyed by string; each wrapper forwards every Window.Callback method to the
 * callback it wraps.
 */
open class WindowCallbackRegistry {
    val windowCallbacks = hashMapOf<String, WindowCallbackWrapper>()

    interface TouchInterceptor

    /**
     * A pure delegate except for dispatchTouchEvent, which can copy touches into path recording
     * before passing them on.
     */
    class WindowCallbackWrapper(
        val wrappedCallback: Window.Callback
    ) : Window.Callback {

        override fun dispatchGenericMotionEvent(event: MotionEvent): Boolean {
            return wrappedCallback.dispatchGenericMotionEvent(event)
        }

        /**
         * Must be a SpotViewOwner when set, because dispatchTouchEvent casts it to that type.
         */
        var touchInterceptor: TouchInterceptor? = null

        override fun dispatchKeyEvent(event: KeyEvent): Boolean {
            return wrappedCallback.dispatchKeyEvent(event)
        }

        override fun dispatchKeyShortcutEvent(event: KeyEvent): Boolean {
            return wrappedCallback.dispatchKeyShortcutEvent(event)
        }

        override fun dispatchPopulateAccessibilityEvent(event: AccessibilityEvent): Boolean {
            return wrappedCallback.dispatchPopulateAccessibilityEvent(event)
        }

        override fun dispatchTouchEvent(motionEvent: MotionEvent): Boolean {
            if (touchInterceptor != null) {
                val spotViewOwner = touchInterceptor as SpotViewOwner
                val pathRecordSpotView = spotViewOwner.host.pathRecordSpotView
                // Events are recorded only while recordMode is 0; the event reaches the wrapped
                // callback in every mode.
                if (pathRecordSpotView.recordMode == 0) {
                    pathRecordSpotView.recordTouchEvent(motionEvent)
                }
            }
            // The wrapped callback's result is returned unchanged, so recording never consumes a
            // touch.
            return wrappedCallback.dispatchTouchEvent(motionEvent)
        }

        override fun dispatchTrackballEvent(event: MotionEvent): Boolean {
            return wrappedCallback.dispatchTrackballEvent(event)
        }

        override fun onActionModeFinished(mode: ActionMode?) {
            wrappedCallback.onActionModeFinished(mode)
        }

        override fun onActionModeStarted(mode: ActionMode?) {
            wrappedCallback.onActionModeStarted(mode)
        }

        override fun onAttachedToWindow() {
            wrappedCallback.onAttachedToWindow()
        }

        override fun onContentChanged() {
            wrappedCallback.onContentChanged()
        }

        override fun onCreatePanelMenu(featureId: Int, menu: Menu): Boolean {
            return wrappedCallback.onCreatePanelMenu(featureId, menu)
        }

        override fun onCreatePanelView(featureId: Int): View? {
            return wrappedCallback.onCreatePanelView(featureId)
        }

        override fun onDetachedFromWindow() {
            wrappedCallback.onDetachedFromWindow()
        }

        override fun onMenuItemSelected(featureId: Int, menuItem: MenuItem): Boolean {
            return wrappedCallback.onMenuItemSelected(featureId, menuItem)
        }

        override fun onMenuOpened(featureId: Int, menu: Menu): Boolean {
            return wrappedCallback.onMenuOpened(featureId, menu)
        }

        override fun onPanelClosed(featureId: Int, menu: Menu) {
            wrappedCallback.onPanelClosed(featureId, menu)
        }

        override fun onPreparePanel(featureId: Int, view: View?, menu: Menu): Boolean {
            return wrappedCallback.onPreparePanel(featureId, view, menu)
        }

        override fun onSearchRequested(): Boolean {
            return wrappedCallback.onSearchRequested()
        }

        override fun onSearchRequested(event: SearchEvent): Boolean {
            // This overload exists only from API 23; below that it returns false without calling
            // the wrapped callback.
            return if (Build.VERSION.SDK_INT >= 23) {
                wrappedCallback.onSearchRequested(event)
            } else false
        }

        override fun onWindowAttributesChanged(params: WindowManager.LayoutParams) {
            wrappedCallback.onWindowAttributesChanged(params)
        }

        override fun onWindowFocusChanged(hasFocus: Boolean) {
            wrappedCallback.onWindowFocusChanged(hasFocus)
        }

        override fun onWindowStartingActionMode(callback: ActionMode.Callback): ActionMode? {
            return wrappedCallback.onWindowStartingActionMode(callback)
        }

        override fun onWindowStartingActionMode(callback: ActionMode.Callback, type: Int): ActionMode? {
            // From API 23 only; below that it returns null and no action mode starts.
            return if (Build.VERSION.SDK_INT >= 23) {
                wrappedCallback.onWindowStartingActionMode(callback, type)
            } else null
        }
    }
}
