/*
 * Runnable that looks up the swipe spot view registered under the model's tag and removes it;
 * nothing happens when no view is registered for that tag.
 */
package com.cydator.recordcore

import com.cydator.sdk.feature.model.GmNormalSimulateClickRecordModel
import com.cydator.sdk.feature.view.GmTouchSwipeSpotView

class SpotViewRemover(
    private val model: GmNormalSimulateClickRecordModel,
) : Runnable {
    override fun run() {
        val tag = model.getTag()
        val view: GmTouchSwipeSpotView? = SpotViewRegistry.getSwipeSpotView(tag)
        if (view != null) {
            view.remove()
        }
    }
}
