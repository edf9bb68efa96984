package com.cydator.recordcore

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.os.Build
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.WindowManager
import com.cydator.device.NavigationBarSettings

object DisplayUtils {

    /**
     * Looks up the framework dimen by name; returns 0 when no such resource exists.
     */
    fun getStatusBarHeight(context: Context): Int {
        val resources = context.resources
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        var dimensionPixelSize = 0
        if (resourceId > 0) {
            dimensionPixelSize = resources.getDimensionPixelSize(resourceId)
        }
        return dimensionPixelSize
    }

    /** The activity's action bar height, 0 without one. */
    fun getAppBarHeight(activity: Activity): Int = activity.actionBar?.height ?: 0

    fun getScreenHeight(context: Context): Int {
        val point = Point()
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getRealSize(point)
        return point.y
    }

    fun getScreenWidth(context: Context): Int {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getRealMetrics(displayMetrics)
        val width = displayMetrics.widthPixels
        val configuration = context.resources.configuration
        // In landscape a shown navigation bar is subtracted from the real width, e.g. 2400 - 126 =
        // 2274.
        return if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            width
        } else width - (if (hasNavigationBarHeight(context)) getNavigationBarHeight(context) else 0)
    }

    fun getNavigationBarHeight(context: Context): Int {
        val resources = context.resources
        val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        var dimensionPixelSize = 0
        if (resourceId > 0) {
            dimensionPixelSize = resources.getDimensionPixelSize(resourceId)
        }
        return dimensionPixelSize
    }

    /**
     * True only when a navigation bar actually occupies screen space; each settings flag below
     * means the bar is hidden or replaced by gestures.
     */
    private fun hasNavigationBarHeight(context: Context): Boolean {
        val contentResolver = context.contentResolver
        if (getNavigationBarHeight(context) == 0) return false
        if (NavigationBarSettings.needsNavBarMinCheck() && Settings.Global.getInt(
                contentResolver,
                "navigationbar_is_min",
                0
            ) != 0
        ) return false
        if (NavigationBarSettings.needsFsgNavBarCheck() && Settings.Global.getInt(
                contentResolver,
                "force_fsg_nav_bar",
                0
            ) != 0
        ) return false
        // On devices matching this manufacturer string, a nonzero navigation_gesture_on means
        // gesture navigation and no bar.
        if ((Build.MANUFACTURER.contains("VIVO") || Build.MANUFACTURER.contains("vivo")) && Settings.Secure.getInt(
                contentResolver,
                "navigation_gesture_on",
                0
            ) != 0
        ) return false
        // Compare the real display size with the size available to the app
        val display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val realMetrics = DisplayMetrics()
        display.getRealMetrics(realMetrics)
        val realHeight = realMetrics.heightPixels
        val realWidth = realMetrics.widthPixels
        val metrics = DisplayMetrics()
        display.getMetrics(metrics)
        val height = metrics.heightPixels
        val width = metrics.widthPixels
        // App area plus bar must fit in the real height, or in the real width for a bar at the
        // side, and the app area must be smaller on some axis; real 2400, app 2274, bar 126 gives
        // true.
        return (getNavigationBarHeight(context) + height <= realHeight || getNavigationBarHeight(context) + width <= realWidth) &&
                (realWidth - width > 0 || realHeight - height > 0)
    }
}
