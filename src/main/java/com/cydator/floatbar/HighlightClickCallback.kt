/*
 * A null onDismiss may be passed; invoking then does nothing.
 */
package com.cydator.floatbar

/** A tapped first-use hint: runs onDismiss, if any. */
class HighlightClickCallback(private val onDismiss: (() -> Unit)?) : () -> Unit {
    override fun invoke() {
        onDismiss?.invoke()
    }
}
