/*
 * Closes the float bar without saving; FloatBarCloseHandler uses it for the dialog's exit button.
 */
package com.cydator.floatbar

import com.cydator.sdk.feature.floatview.GmSimulateClickRecordFloatBar

class FloatBarExitAction(
    private val floatBar: GmSimulateClickRecordFloatBar
) : () -> Unit {
    override fun invoke() {
        GmSimulateClickRecordFloatBar.close(floatBar)
    }
}
