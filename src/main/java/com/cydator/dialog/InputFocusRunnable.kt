/*
 * Runnable that asks the input method service to show the soft keyboard for an EditText. It does
 * nothing when the dialog has no activity.
 */
package com.cydator.dialog

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

class InputFocusRunnable(
    private val dialog: InputDialogFragment,
    private val editText: EditText
) : Runnable {
    override fun run() {
        val imm = dialog.activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }
}
