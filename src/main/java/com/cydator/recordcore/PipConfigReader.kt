/*
 * Reads ConfigHolder on every call, so the result is null until a config with that list is loaded;
 * ScreenHost.invokeResumeMethods calls the names it returns.
 */
package com.cydator.recordcore

import com.cydator.config.ConfigHolder

object PipConfigReader {
    /**
     * The settings' "pipResumeMethods": no-argument methods called on the picture-in-picture view
     * to keep it running while its activity is paused (for game views that aren't a GLSurfaceView).
     */
    @JvmStatic
    fun getResumeMethods(): List<String>? = ConfigHolder.config?.pipResumeMethods
}
