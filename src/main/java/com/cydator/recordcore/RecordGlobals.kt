/*
 * Holds process-wide recording state: a session id that starts at 1, the active RecordParams set
 * when capture is granted, and a record folder under the external cache directory that is built on
 * first access.
 */
package com.cydator.recordcore

import com.cydator.screenrecord.RecordParams
import com.cydator.sdk.common.base.lifecycle.GmLifecycleUtils
import java.io.File

object RecordGlobals {
    @JvmField
    var sessionId: Int = 1

    @JvmField
    var currentRecorder: RecordParams? = null

    @JvmField
    val recordDir: String =
        File(GmLifecycleUtils.application.getExternalCacheDir(), "record").absolutePath
}
