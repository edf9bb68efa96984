package com.cydator.floatbar

import android.view.View
import com.cydator.sdk.feature.floatview.GmSimulateClickRecordFloatBar

/**
 * Adapts a view click to finishRecord; the clicked view is not used.
 */
class FloatBarRecordClickHandler(
    private val floatBar: GmSimulateClickRecordFloatBar
) : (View) -> Unit {
    override fun invoke(v: View) {
        GmSimulateClickRecordFloatBar.finishRecord(floatBar)
    }
}
