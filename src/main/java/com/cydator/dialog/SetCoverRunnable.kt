/*
 * When run, copies the owner dialog's cover bitmap into the image view; a null bitmap leaves the
 * view unchanged.
 */
package com.cydator.dialog

import android.widget.ImageView

class SetCoverRunnable(private val owner: SimulateClickPlanDetailDialog, private val coverView: ImageView) : Runnable {
    override fun run() {
        val bitmap = this.owner.coverBitmap
        if (bitmap != null) {
            this.coverView.setImageBitmap(bitmap)
        }
    }
}
