/*
 * Works through VideoPlayerFragment's stateHandler, posting its hideMsg after a show.
 */
package com.cydator.dialog

import android.view.View
import android.widget.FrameLayout

/** A tap on the video shows or hides the controls; shown, they hide again after 3 s. */
class ToggleVideoClickListener(
    private val owner: VideoPlayerFragment,
    private val progressLayout: FrameLayout
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Pending hideMsg messages are removed first, so a hide tap is not undone later and a show
        // tap restarts the 3 s timer.
        owner.stateHandler.removeMessages(owner.hideMsg)
        if (progressLayout.visibility == View.VISIBLE) {
            progressLayout.visibility = View.INVISIBLE
        } else {
            progressLayout.visibility = View.VISIBLE
            owner.stateHandler.sendEmptyMessageDelayed(owner.hideMsg, 3000)
        }
    }
}
