package com.cydator.recordcore

import android.app.Activity
import com.cydator.sdk.feature.model.GmSpaceLinkerConfig
import java.util.concurrent.ConcurrentHashMap

/**
 * One config per activity class, grouped by package name; the same instance is returned on later
 * calls for that activity.
 */
object SpaceLinkerConfigStore {
    private var configMap = ConcurrentHashMap<String, ConcurrentHashMap<String, GmSpaceLinkerConfig>>()

    @JvmStatic
    fun getSpaceLinkerConfig(activity: Activity): GmSpaceLinkerConfig {
        var gmSpaceLinkerConfig: GmSpaceLinkerConfig? = null
        val packageConfigs = configMap[activity.packageName]
        if (packageConfigs != null && packageConfigs.isNotEmpty()) {
            gmSpaceLinkerConfig = packageConfigs[activity.javaClass.name]
            if (gmSpaceLinkerConfig != null) {
                // Fetching an existing config always resets playStatus to false, which stops the
                // playback loop and brightness animation that read it.
                gmSpaceLinkerConfig.playStatus = false
            }
        }

        if (gmSpaceLinkerConfig == null) {
            gmSpaceLinkerConfig = GmSpaceLinkerConfig()
            if (configMap.containsKey(activity.packageName)) {
                configMap[activity.packageName]?.set(activity.javaClass.name, gmSpaceLinkerConfig)
            } else {
                val newPackageConfigs = ConcurrentHashMap<String, GmSpaceLinkerConfig>()
                newPackageConfigs[activity.javaClass.name] = gmSpaceLinkerConfig
                configMap[activity.packageName] = newPackageConfigs
            }
        }
        return gmSpaceLinkerConfig
    }
}
