/*
 * Opens a new PipGuideDialog, tagged "pip_guide", through the fragment manager of the PiP box's
 * activity.
 */
package com.cydator.dialog

import android.view.View

class PipGuideClickListener(private val dialog: PipBoxDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        val f = PipGuideDialog()
        f.show(dialog.activity.fragmentManager,"pip_guide")
    }
}
