/*
 * Holds one recording request: the activity and status callback, plus IntRefs for bitrate, frame
 * rate and resolution that are read when capture consent is granted.
 */
package com.cydator.recordcore

import android.app.Activity
import com.cydator.screenrecord.RecordStatusCallback
import com.cydator.recordui.RecordRequestCallback
import kotlin.jvm.internal.Ref

class RecordSettings(
    val activity: Activity,
    val statusCallback: RecordStatusCallback,
    val bitrateRef: Ref.IntRef,
    val frameRateRef: Ref.IntRef,
    val resolutionRef: Ref.IntRef,
) : RecordRequestCallback
