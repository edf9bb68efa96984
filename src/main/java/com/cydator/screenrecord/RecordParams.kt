/*
 * Holds one recording's mutable settings together with its helpers: the status callback, the file
 * observer that reports the finished file, and the service intent.
 */
package com.cydator.screenrecord

import android.app.Activity
import android.content.Context
import android.content.Intent
import java.lang.ref.WeakReference

/** One screen recording's settings, as ScreenCaptureFragment hands them to ScreenRecordService. */
class RecordParams(activity: Activity, val statusCallback: RecordStatusCallback) {
    /**
     * Weak, so holding these params does not keep the activity alive; get() may return null once
     * the activity is gone.
     */
    val contextRef = WeakReference<Context>(activity)
    var videoBitrate = 0
    var audioEnabled = false
    var audioSource = "MIC"
    var audioBitrate = 0
    var audioSamplingRate = 0
    var enableCustomSettings = false
    var videoEncoder = "H264"
    var videoFrameRate = 0
    /** The video's short side in pixels; 0 records at the screen's size. */
    var resolution = 0
    /** The screen's density, for the virtual display the screen is mirrored into. */
    var density = activity.resources.displayMetrics.densityDpi
    /** The folder the recording is written into. */
    var path: String? = null
    var resultCode = 0
    /**
     * RecordListener stops this observer on ERROR; while it is null, nothing is stopped.
     */
    var fileObserver: FileRecordObserver? = null
    var serviceIntent: Intent? = null
}
