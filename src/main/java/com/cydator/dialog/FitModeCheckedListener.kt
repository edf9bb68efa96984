/*
 * Writes the group's checked button into the shared SimulateClickPlansFilterDialog.selectedFilter:
 * the "all" button stores 0 and the "fit" button stores 1. Any other checked id leaves the value
 * unchanged.
 */
package com.cydator.dialog

import android.util.Log
import android.widget.RadioButton
import android.widget.RadioGroup

class FitModeCheckedListener(private val radioAll:RadioButton,private val radioFit:RadioButton) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        when (checkedId) {
            radioAll.id -> {
                SimulateClickPlansFilterDialog.selectedFilter= 0
                Log.d("dqs", "all")
            }
            radioFit.id -> {
                SimulateClickPlansFilterDialog.selectedFilter = 1
                Log.d("dqs", "fit")
            }
        }
    }
}
