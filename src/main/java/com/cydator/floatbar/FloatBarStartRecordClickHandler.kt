/*
 * A function object for a (View) -> Unit click slot: every call asks the bar it was built with to
 * start its countdown.
 */
package com.cydator.floatbar

import android.view.View
import com.cydator.sdk.feature.floatview.GmSimulateClickRecordFloatBar

/**
 * Adapts a view click to showCountdown; the clicked view is not used.
 */
class FloatBarStartRecordClickHandler(
    private val floatBar: GmSimulateClickRecordFloatBar
) : (View) -> Unit {
    override fun invoke(v: View) {
        floatBar.showCountdown()
    }
}
