/*
 * Holds process-wide state shared by the record bar and the plan screens. currentRecord is a plain
 * static field with no synchronisation. prefs fetches the same named preferences file from the
 * application on every read.
 */
package com.cydator.recordcore

import android.content.Context
import android.content.SharedPreferences
import com.cydator.sdk.common.base.lifecycle.GmLifecycleUtils
import com.cydator.sdk.feature.model.GmPathRecordList

/** The path record being recorded, set or run, and the record bar's preferences (first-use hints). */
object RecordStore {
    @JvmField
    var currentRecord: GmPathRecordList? = null

    val prefs: SharedPreferences
        get() = GmLifecycleUtils.application.getSharedPreferences("gamehelper_record", Context.MODE_PRIVATE)
}
