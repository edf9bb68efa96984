package com.cydator.recordcore

import android.util.ArrayMap
import android.view.ViewGroup
import com.cydator.sdk.common.base.lifecycle.GmLifecycleUtils
import com.cydator.sdk.feature.view.GmTouchSpotView
import com.cydator.sdk.feature.view.GmTouchSwipeSpotView

/**
 * Tag-keyed registry of spot views. Removal detaches a view only from the current top activity's
 * decor view, so a view shown in another window is just dropped from the map.
 */
object SpotViewRegistry {
    private val spotViews = ArrayMap<String, GmTouchSpotView>()
    private val swipeSpotViews = ArrayMap<String, GmTouchSwipeSpotView>()

    fun putSwipeSpotView(tag: String, view: GmTouchSwipeSpotView) {
        swipeSpotViews[tag] = view
    }

    fun getSwipeSpotView(tag: String): GmTouchSwipeSpotView? {
        return if (swipeSpotViews.containsKey(tag)) swipeSpotViews[tag] else null
    }

    /**
     * First registration wins: a second put with the same tag is ignored and the original view
     * stays.
     */
    fun putSpotView(tag: String, view: GmTouchSpotView) {
        if (spotViews.containsKey(tag)) return
        spotViews[tag] = view
    }

    fun getSpotView(tag: String): GmTouchSpotView? {
        return if (spotViews.containsKey(tag)) spotViews[tag] else null
    }

    fun removeSwipeSpotView(tag: String) {
        if (swipeSpotViews.containsKey(tag)) {
            val swipeSpotView = getSwipeSpotView(tag)
            if (swipeSpotView != null) {
                val topActivity = GmLifecycleUtils.getTopActivity()
                if (topActivity != null) {
                    val window = topActivity.window
                    if (window != null) {
                        val decorView = window.decorView
                        if (decorView != null) {
                            (decorView as ViewGroup).removeView(swipeSpotView)
                        }
                    }
                }
            }
            // The entry is dropped even when no top activity or decor view was found, so the tag
            // is free again.
            swipeSpotViews.remove(tag)
        }
    }

    fun removeSpotView(tag: String) {
        if (spotViews.containsKey(tag)) {
            val spotView = getSpotView(tag)
            if (spotView != null) {
                val topActivity = GmLifecycleUtils.getTopActivity()
                if (topActivity != null) {
                    val window = topActivity.window
                    if (window != null) {
                        val decorView = window.decorView
                        if (decorView != null) {
                            (decorView as ViewGroup).removeView(spotView)
                        }
                    }
                }
            }
            spotViews.remove(tag)
        }
    }
}
