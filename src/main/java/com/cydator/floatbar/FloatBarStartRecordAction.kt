/*
 * Wraps the bar's showCountdown as a plain () -> Unit, so it can fill any no-argument callback
 * slot.
 */
package com.cydator.floatbar

import com.cydator.sdk.feature.floatview.GmSimulateClickRecordFloatBar

/**
 * No-argument form of the start-record action; FloatBarStartRecordClickHandler is the View-click
 * form.
 */
class FloatBarStartRecordAction(
    private val floatBar: GmSimulateClickRecordFloatBar
) : () -> Unit {
    override fun invoke() {
        floatBar.showCountdown()
    }
}
