/*
 * Handles the single-click choice in ClickTypeDialog. It reads the static callback and creates a
 * linker touch spot through TouchSpotFactory with its config and Activity. It then closes the
 * dialog either way.
 */
package com.cydator.dialog

import android.app.Activity
import android.view.View
import com.cydator.floatbar.TouchSpotFactory
import com.cydator.sdk.feature.floatview.LinkerClickCallback

class SingleClickListener(private val dialog: ClickTypeDialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The callback is read from ClickTypeDialog's companion; when it is null no spot is
        // created, but the dialog is still dismissed.
        val callback = ClickTypeDialog.callback
        if (callback != null) {
            // Assumes the stored callback is a LinkerClickCallback whose context is an Activity;
            // anything else throws ClassCastException.
            val floatCallback = callback as LinkerClickCallback
            TouchSpotFactory.createLinkerSpot(floatCallback.config, floatCallback.context as Activity, 1)
        }
        // Dismissal comes after spot creation, so the spot exists before the dialog goes away.
        dialog.dismissAllowingStateLoss()
    }
}
