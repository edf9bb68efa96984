package com.cydator.floatbar

import com.cydator.sdk.feature.floatview.GmSimulateClickRecordFloatBar

/**
 * No-argument form of the stop action; FloatBarStopClickHandler is the View-click form.
 */
class FloatBarStopAction(
    private val floatBar: GmSimulateClickRecordFloatBar
) : () -> Unit {
    override fun invoke() {
        floatBar.showCountdown()
    }
}
