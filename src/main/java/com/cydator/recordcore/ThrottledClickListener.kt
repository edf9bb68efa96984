/*
 * Drops any click that comes within 500 ms of the last accepted one; a dropped click does not
 * extend that window.
 */
package com.cydator.recordcore

import android.os.SystemClock
import android.view.View

/** A click listener that lets one click through per 500 ms, to onThrottledClick. */
abstract class ThrottledClickListener : View.OnClickListener {
    private var nextClickAt = 0L

    final override fun onClick(v: View?) {
        // elapsedRealtime is monotonic, so changing the wall clock can't block clicks.
        val now = SystemClock.elapsedRealtime()
        if (now < nextClickAt) {
            return
        }
        nextClickAt = now + 500
        onThrottledClick(v)
    }

    abstract fun onThrottledClick(v: View?)
}
