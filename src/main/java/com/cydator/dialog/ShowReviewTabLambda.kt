/*
 * A Function0 that swaps SimulateClickPlansDialog from its plain plan text to the tab layout;
 * either view may be null, and its change is then skipped.
 */
package com.cydator.dialog

import android.view.View

// Hides the plan text view, shows the tab layout and selects tab 1.
internal class ShowReviewTabLambda(
    private val host: SimulateClickPlansDialog
) : Function0<Unit> {
    override fun invoke() {
        host.planTextView?.visibility = View.GONE
        host.planTabLayout?.visibility = View.VISIBLE
        // Runs on every call, so tab 1 is reselected even if another tab was active.
        host.selectTab(1)
    }
}
