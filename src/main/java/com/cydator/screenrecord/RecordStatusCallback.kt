/*
 * Declares the single status method a recording reports through and the three codes that method
 * receives.
 */
package com.cydator.screenrecord

/** Where a screen recording reports how it goes: code is one of the constants below. */
interface RecordStatusCallback {
    fun onRecordStatus(code: Int, msg: String)

    companion object {
        /** msg is the reason. */
        const val ERROR = 0
        // For STARTED, RecordListener passes an empty msg when the bundle has none.
        const val STARTED = 1
        /** msg is the finished file's path. */
        const val FINISHED = 2
    }
}
