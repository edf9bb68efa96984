/*
 * Posted to open the soft keyboard for the given input field.
 */
package com.cydator.dialog

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

// Shows the soft keyboard for the edit text.
internal class ShowKeyboardRunnable(
    private val fragment: InputDialogFragment,
    private val editText: EditText
) : Runnable {
    override fun run() {
        val activity = fragment.activity
        // A detached fragment has no activity, so the keyboard request is skipped.
        val inputManager: Any? = if (activity != null) {
            activity.getSystemService(Context.INPUT_METHOD_SERVICE)
        } else {
            null
        }

        (inputManager as InputMethodManager?)?.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }
}
