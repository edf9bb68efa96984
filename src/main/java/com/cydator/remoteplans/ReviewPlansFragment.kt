/*
 * Turns the remote plans list into its review mode through the review override. After the parent's
 * own refusal handling, it asks the callback holder to switch to tab position 0.
 */
package com.cydator.remoteplans

import com.cydator.sdk.feature.model.GmResponseModel

/**
 * The plans waiting for review, for an allow-listed device; "use" tries a plan on the record bar.
 * When the server refuses (not or no longer allow-listed), the plans page is asked for.
 */
class ReviewPlansFragment : RemotePlansFragment() {
    interface TabSelectCallback {
        fun onTabSelected(position: Int)
    }

    var tabSelectCallback: TabSelectCallback? = null
    override val review = true

    override fun onRefused(response: GmResponseModel) {
        super.onRefused(response)
        // With no callback set, a refusal switches no tab.
        tabSelectCallback?.onTabSelected(0)
    }
}
