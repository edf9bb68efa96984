/*
 * Shows a borderless, full-screen, transparent dialog holding a speech bubble near an anchor view,
 * with either caller text or a rejection notice that ends in a tappable retry link. The caller
 * sets the anchor, onRetry, defaultText and rejectReason before the view is created, because
 * onCreateView reads them once. onActivityCreated and onStart shape the window (cutout mode, full
 * size, no dim, clear background), and onCreateView builds the bubble and posts a
 * BubblePositioner. Touches on the whole window go to TouchDismissListener.
 */
package com.cydator.dialog

import android.app.DialogFragment
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.cydator.sdk.feature.view.GmBubbleView
import com.cydator.toast.UiHelper

class BubbleTipDialog : DialogFragment() {
    /**
     * Stays null if setAnchorView is never called, and is then handed to BubblePositioner as null.
     */
    private var anchorView: View? = null
    /**
     * Runs after the dialog dismisses itself when the retry link is tapped; if null, the tap only
     * dismisses.
     */
    var onRetry: (() -> Unit)? = null
    /**
     * Any non-empty value replaces the whole rejection message, so no link is shown.
     */
    var defaultText: String = ""
    /**
     * When empty, the reason line is left out of the message.
     */
    var rejectReason: String = ""
    fun setAnchorView(targetView: View) {
        anchorView = targetView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // The no-title feature is requested before super, so it is in place before the window
        // content is set.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        super.onActivityCreated(savedInstanceState);
        val dialog = getDialog()

        // On API 28 and up the window may draw into short-edge display cutouts; older versions
        // keep the default layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (dialog != null && dialog.window != null) {
                dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                val lp = dialog.window!!.attributes
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                dialog.window!!.attributes = lp
            } else {
                Log.d("dqs", ">>>>>>>>> 设置全面屏失败！");
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val dialog = getDialog()
        // 点击空白区域时关闭Dialog
        dialog.setCanceledOnTouchOutside(true)

        dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        dialog.window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = UiHelper.inflateLayoutView("gamehelper_bubble_plan_tip")
        val bubbleLayout = UiHelper.findWidgetView(view, "gamehelper_bubble_plan_tip_bubble") as GmBubbleView
        bubbleLayout.setBackGroundColor(Color.parseColor("#FF283847"))
        bubbleLayout.setRadius(UiHelper.dp(8f, activity))

        val textView = UiHelper.findWidgetView(view, "gamehelper_bubble_plan_tip") as TextView
        if (defaultText.isEmpty()) {
            // Width is the last line of the message plus the link text, measured at 10dp, then
            // 28dp added. For example, 150px of text plus 84px (28dp at density 3) gives 234px.
            // The same params object is then given to the bubble.
            val max = Paint().run {
                textSize = UiHelper.dp(10f, activity) * 1f
                measureText("如有疑问请联系客服。重新发布")
            } + UiHelper.dp(28f, activity)
            val lp = textView.layoutParams
            lp.width = (max).toInt()
            bubbleLayout.layoutParams = lp
            val input = "您提交的方案已被审核拒绝！\n" +
                (if (rejectReason.isEmpty()) "" else "拒绝原因：$rejectReason\n") +
                "如有疑问请联系客服。"
            // The spans cover only the appended four-character link. If input is 40 chars, they
            // run from 40 to 44.
            val ss = SpannableString(input + "重新发布")
            ss.setSpan(UnderlineSpan(), input.length, ss.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            ss.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // Dismissing allows state loss, so a tap after the state is saved does not
                    // throw.
                    dismissAllowingStateLoss()
                    onRetry?.invoke()
                }
            }, input.length, ss.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            ss.setSpan(ForegroundColorSpan(Color.parseColor("#FF07ACB5")), input.length, ss.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            textView.text = ss
            // Without LinkMovementMethod, the ClickableSpan would get no taps.
            textView.movementMethod = LinkMovementMethod.getInstance()
        } else {
            textView.text = defaultText
        }

        // 等待视图布局完成后再计算位置
        bubbleLayout.post(BubblePositioner(this, anchorView, bubbleLayout, bubbleLayout))
        return view
    }

    override fun onStart() {
        super.onStart()
        // If the window is null, onStart returns and none of the window setup below runs.
        val dialogWindow = getDialog().window
        if (dialogWindow == null) {
            return
        }
        // A full-screen, unlimited window lets the bubble be placed anywhere over the screen.
        getDialog()?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
        getDialog()?.window?.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        val attrs = dialogWindow.attributes
        // Clearing only the dim bit leaves the content behind the bubble undimmed and keeps the
        // other flags.
        attrs.flags = (attrs.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND.inv())
        dialogWindow.attributes = attrs

        // 设置窗口背景透明
        dialogWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialogWindow.decorView.setOnTouchListener(TouchDismissListener(this))

    }
}
