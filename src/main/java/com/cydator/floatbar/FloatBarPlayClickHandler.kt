package com.cydator.floatbar

import android.view.View
import com.cydator.sdk.feature.floatview.GmSimulateClickRecordFloatBar

/**
 * Adapts a view click to togglePlay; the clicked view is not used.
 */
class FloatBarPlayClickHandler(
    private val floatBar: GmSimulateClickRecordFloatBar
) : (View) -> Unit {
    override fun invoke(v: View) {
        GmSimulateClickRecordFloatBar.togglePlay(floatBar)
    }
}
