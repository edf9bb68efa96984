/*
 * Adapts a view click to the bar's static showSettingDialog, passing the bar given at
 * construction; the clicked view is ignored.
 */
package com.cydator.floatbar

import android.view.View
import com.cydator.sdk.feature.floatview.GmSimulateClickRecordFloatBar

/** The bar's setting button: opens the settings of the current record. */
class FloatBarSettingClickHandler(private val floatBar: GmSimulateClickRecordFloatBar) : (View) -> Unit {
    override fun invoke(v: View) {
        GmSimulateClickRecordFloatBar.showSettingDialog(floatBar)
    }
}
