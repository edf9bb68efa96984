/*
 * Holds RecordCallback, which turns each recording status code into a toast for the user.
 */
package com.cydator.sdk.feature.floatview

import com.cydator.log.Logger
import com.cydator.screenrecord.RecordStatusCallback
import com.cydator.toast.UiHelper.showToastWithDuration

/** The screen-record float bar; here only its record status callback. */
class GmRecordFloatBar {
    /** Tells the user how a screen recording goes: started, saved, or failed (the reason is logged). */
    class RecordCallback : RecordStatusCallback {
        override fun onRecordStatus(code: Int, msg: String) {
            when (code) {
                RecordStatusCallback.STARTED -> "开始录屏，点击通知栏的停止结束录屏".showToastWithDuration()
                RecordStatusCallback.FINISHED -> "录屏已保存，可在录屏面板查看".showToastWithDuration()
                else -> {
                    Logger.log("screen record failed: $msg")
                    "录屏失败".showToastWithDuration()
                }
            }
        }
    }
}
