/*
 * Receives the recording service's result codes on handler's thread and forwards each one to
 * params' status callback.
 */
package com.cydator.screenrecord

import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver

/**
 * ScreenRecordService's "listener": hands its start and error reports (code, "msg") to the
 * recording's status callback on handler's thread. After an error no finished file is awaited.
 */
class RecordListener(private val params: RecordParams, handler: Handler) : ResultReceiver(handler) {
    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        // An ERROR ends the file watch first, so no FINISHED report follows the failure.
        if (resultCode == RecordStatusCallback.ERROR) params.fileObserver?.stopWatching()
        // A missing bundle or a missing "msg" gives an empty message.
        params.statusCallback.onRecordStatus(resultCode, resultData?.getString("msg") ?: "")
    }
}
