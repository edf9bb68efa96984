package com.cydator.dialog

import android.widget.ListView

// Scrolls the list back to the first item.
internal class ScrollToTopRunnable(
    private val listView: ListView
) : Runnable {
    /**
     * setSelection jumps straight to item 0, with no smooth-scroll animation.
     */
    override fun run() {
        listView.setSelection(0)
    }
}
