/*
 * When invoked as a no-argument callback, dismisses the plans dialog, allowing state loss, then
 * shows the simulate-click floating panel over the host fragment's activity.
 */
package com.cydator.dialog

import com.cydator.floatpanel.FloatPanelManager
import com.cydator.remoteplans.RemotePlansFragment

class DismissAfterCallback(private val dialog: SimulateClickPlansDialog, private val host: RemotePlansFragment) : Function0<Unit> {
    public override fun invoke() {
        this.dialog.dismissAllowingStateLoss()
        FloatPanelManager.showSimulateClickPanel(this.host.activity, true, null)
    }
}
