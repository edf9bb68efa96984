package com.cydator.recordui

/** What ScreenCaptureFragment.pendingConfig holds until capture is granted (a RecordSettings). */
interface RecordRequestCallback
