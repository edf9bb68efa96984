/*
 * Marks the host's container as shown, moves the activity's task to the background and then makes
 * the host's container view visible.
 */
package com.cydator.recordcore

import android.app.Activity
import android.view.View

class ShowContainerAction(
    private val host: ScreenHost,
    private val activity: Activity,
) : () -> Unit {
    override fun invoke() {
        host.containerState = ContainerState.SHOWN

        activity.moveTaskToBack(true)

        host.viewHolder().containerFl.visibility = View.VISIBLE
    }
}
