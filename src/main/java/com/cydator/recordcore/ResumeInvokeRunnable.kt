package com.cydator.recordcore

import android.util.Log

class ResumeInvokeRunnable(private val screenHost: ScreenHost) : Runnable {
    override fun run() {
        try {
            if (screenHost.pipView != null) {
                // Runs only while a pip view exists; a null resume-method list throws here and is
                // caught and logged.
                screenHost.invokeResumeMethods(PipConfigReader.getResumeMethods()!!)
            }
        } catch (e: Exception) {
            Log.d("iichen", ">>>>>>>>>>>>执行 invokeMethodByConfigOnResume Exception 异常 ${e.message}")
        }
    }
}
