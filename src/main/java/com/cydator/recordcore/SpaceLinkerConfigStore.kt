package com.cydator.recordcore

import android.app.Activity
import com.cydator.sdk.feature.model.GmSpaceLinkerConfig
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.JvmStatic

/**
 * One config per activity class, grouped by package name; the same instance is returned on later
 * calls for that activity.
 */
object SpaceLinkerConfigStore {
    private var configMap = ConcurrentHashMap<String, ConcurrentHashMap<String, GmSpaceLinkerConfig>>()

    @JvmStatic
    fun getSpaceLinkerConfig(activity: Activity): GmSpaceLinkerConfig {
        var gmSpaceLinkerConfig: GmSpaceLinkerConfig? = null
        val concurrentHashMap = configMap[activity.packageName]
        if (concurrentHashMap != null && concurrentHashMap.isNotEmpty()) {
            gmSpaceLinkerConfig = concurrentHashMap[activity.javaClass.name]
            if (gmSpaceLinkerConfig != null) {
                // Fetching an existing config always resets playStatus to false, which stops the
                // playback loop and brightness animation that read it.
                gmSpaceLinkerConfig.playStatus = false
            }
        }

        if (gmSpaceLinkerConfig == null) {
            gmSpaceLinkerConfig = GmSpaceLinkerConfig()
            if (configMap.containsKey(activity.packageName)) {
                val configHashMap = configMap[activity.packageName]
                configHashMap?.set(activity.javaClass.name, gmSpaceLinkerConfig)
            } else {
                val newConfigHashMap = ConcurrentHashMap<String, GmSpaceLinkerConfig>()
                newConfigHashMap[activity.javaClass.name] = gmSpaceLinkerConfig
                configMap[activity.packageName] = newConfigHashMap
            }
        }
        return gmSpaceLinkerConfig
    }
}
