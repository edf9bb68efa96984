/*
 * Runnable that calls onResume on the view after casting it to GLSurfaceView.
 */
package com.cydator.recordcore

import android.opengl.GLSurfaceView
import android.view.View

class GlViewResumer(private val view: View) : Runnable {
    override fun run() {
        (view as GLSurfaceView).onResume()
    }
}
