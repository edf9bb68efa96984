/*
 * Shows a full-screen, title-less, transparent dialog holding a styled bubble view that a touch
 * outside can dismiss. onActivityCreated sets the window flags and, on Android P and later, lets
 * content extend into short-edge display cutouts. onCreateView inflates the layout, colours and
 * rounds the bubble, and posts BubblePositioner to place it relative to anchorView. onStart then
 * stretches the window over the screen and attaches the outside-touch listener.
 */
package com.cydator.dialog

import android.app.DialogFragment
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout

import com.cydator.sdk.feature.view.GmBubbleView
import com.cydator.toast.UiHelper

class BubbleDialogFragment : DialogFragment() {
    private var view: View? = null
    /**
     * Read once in onCreateView and handed to BubblePositioner, so it has to be assigned before
     * the view is created; a null value is passed on unchanged.
     */
    var anchorView: View? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Window features must be requested before the dialog's content view is installed, which
        // is why this comes ahead of the super call.
        dialog!!.window?.requestFeature(Window.FEATURE_NO_TITLE)
        super.onActivityCreated(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (dialog != null && dialog!!.window != null) {
                dialog!!.window!!.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
                val lp = dialog!!.window!!.attributes
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                dialog!!.window!!.attributes = lp
            } else {
                Log.d("dqs", ">>>>>>>>> 设置全面屏失败！")
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog.setCanceledOnTouchOutside(true)
        if (dialog.window != null) {
            dialog.window!!.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        }
        if (dialog.window != null) {
            dialog.window!!.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = UiHelper.inflateLayoutView("gamehelper_bubble_publish")
        val bubbleView =
            UiHelper.findWidgetView(view, "gamehelper_bubble_publish_bubble") as GmBubbleView
        bubbleView.setBackGroundColor(Color.parseColor("#00BCC6"))
        // Corner radius is 28dp converted to pixels for the activity's screen density.
        bubbleView.setRadius(UiHelper.dpToPx(28f, activity))

        val root = UiHelper.findWidgetView(view, "gamehelper_bubble_publish") as FrameLayout
        // Posting defers BubblePositioner to a later pass of the root's message queue instead of
        // running it while onCreateView is still building the views.
        root.post(BubblePositioner(this, anchorView, bubbleView, root))

        return view
    }

    override fun onStart() {
        super.onStart()
        if (dialog.window != null) {
            dialog.window!!.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT)
            // With a transparent background and MATCH_PARENT size, the window covers the whole
            // screen, so touches beside the bubble still reach the decor view and its
            // OutsideTouchListener.
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window!!.decorView.setOnTouchListener(OutsideTouchListener(this))
        }
    }
}
