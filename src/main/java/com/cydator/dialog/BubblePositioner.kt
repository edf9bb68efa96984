/*
 * Moves a bubble container onto an anchor view when run: it reads the anchor's screen position,
 * sets the bubble's pointer offset from the container width, then places the container beside the
 * anchor, so both widths must already be measured.
 */
package com.cydator.dialog

import android.content.res.Configuration
import android.app.DialogFragment
import android.view.View
import com.cydator.sdk.feature.view.GmBubbleView
import com.cydator.toast.UiHelper

/**
 * 气泡定位器
 * 负责计算和设置气泡位置
 * 计算步骤：
 *
 * 1. 尖角偏移量 = 容器宽度 - 32dp
 *
 * 2. 气泡X坐标 = 锚点右边X - 气泡宽度 + 14dp ✅ 围绕锚点右边展开
 *    气泡Y坐标 = 锚点Y - 10dp
 * 锚点视图不存在时不做任何处理
 */
class BubblePositioner(
    private val host: DialogFragment,
    private val anchorView: View?,
    private val bubbleView: GmBubbleView,
    private val container: View
) : Runnable {

    override fun run() {
        // 锚点视图不存在时直接返回
        val anchor = anchorView ?: return

        val location = IntArray(2)
        anchor.getLocationOnScreen(location)

        // 用于计算尖角偏移量的 32dp
        val edge = UiHelper.dpToPx(32f, host.activity)

        val containerWidth = container.width

        // Example: a 300px container with 32dp at 3x density (96px) gives an offset of 204px.
        bubbleView.setOffset(
            containerWidth - edge
        )


        // ============ 根据屏幕方向定位气泡 ============
        val orientation = host.activity.resources.configuration.orientation

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Example: anchor at x=500, 100px wide, container 300px, 14dp=42px gives x=342, so the
            // container's right edge sits 42px past the anchor's right edge.
            container.x = (location[0] * 1f - container.width) + anchor.width +
                    UiHelper.dpToPx(14f, host.activity)
            container.y = location[1].toFloat() - UiHelper.dpToPx(10f, host.activity)
        } else {
            // 横屏模式
            // 1. 气泡X坐标 = 锚点右边X - 气泡宽度 ✅ 使气泡围绕锚点右边展开
            container.x = (location[0] * 1f - container.width) + anchor.width +
                    UiHelper.dpToPx(14f, host.activity)

            // 2. 气泡Y坐标 = 锚点Y - 气泡顶部余量
            val topMargin = UiHelper.dpToPx(10f, host.activity)
            // Same formulas as the portrait branch, so orientation does not change the result.
            container.y = (location[1] * 1f) - topMargin
        }
    }
}
