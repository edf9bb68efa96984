package com.cydator.floatbar

import com.cydator.recordcore.WindowCallbackRegistry
import com.cydator.sdk.feature.floatview.GmSimulateClickRecordFloatBar

/** The record bar whose path spot view copies the host window's touches. */
class SpotViewOwner(val host: GmSimulateClickRecordFloatBar) : WindowCallbackRegistry.TouchInterceptor
