/*
 * No-argument function object that dismisses its dialog, even after state is saved.
 */
package com.cydator.dialog

// Dismisses the dialog.
internal class DismissLambda(
    private val dialog: SimulateClickDialog
) : Function0<Unit> {
    override fun invoke() {
        dialog.dismissAllowingStateLoss()
    }
}
