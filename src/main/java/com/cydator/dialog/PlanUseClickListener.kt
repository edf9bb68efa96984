package com.cydator.dialog

import android.app.Activity
import android.view.View
import com.cydator.floatbar.TouchSpotFactory
import com.cydator.sdk.feature.floatview.FloatViewCallback

class PlanUseClickListener(private val dialog: FloatViewFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The callback is read from FloatViewFragment's companion; when it is null no spot is
        // created, but the dialog is still dismissed.
        val callback = FloatViewFragment.callback
        if (callback != null) {
            // Assumes the stored callback is a FloatViewCallback whose context is an Activity;
            // anything else throws ClassCastException.
            val floatCallback = callback as FloatViewCallback
            TouchSpotFactory.createLinkerSpot(floatCallback.sk, floatCallback.context as Activity, 1)
        }
        dialog.dismissAllowingStateLoss()
    }
}
