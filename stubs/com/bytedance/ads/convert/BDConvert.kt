/*
 * Only records the config; the two-argument init records a fresh default.
 */
package com.bytedance.ads.convert

import android.app.Activity
import android.app.Application
import android.content.Context
import com.bytedance.ads.convert.config.BDConvertConfig

/**
 * Stand-in for ByteDance's ad-conversion SDK entry (an ad service, not rebuilt here): it keeps the
 * config it is started with.
 */
object BDConvert {
    @Volatile
    var config: BDConvertConfig? = null
        private set

    fun init(application: Application, config: BDConvertConfig) {
        this.config = config
    }

    fun init(context: Context, config: BDConvertConfig, activity: Activity) {
        this.config = config
    }

    fun init(context: Context, activity: Activity) {
        this.config = BDConvertConfig()
    }
}
