/*
 * Plugin dialog built from a named layout. Its close widget dismisses it through
 * PipCloseClickListener, and a configured brand file is decoded into the brand image.
 */
package com.cydator.dialog

import android.graphics.BitmapFactory
import android.widget.ImageView
import com.cydator.config.ConfigHolder
import com.cydator.dialog2.PluginDialogFragment
import com.cydator.toast.UiHelper

class PipGuideDialog : PluginDialogFragment() {
    override fun getLayoutName(): String {
        return "gamehelper_pip_guide_dialog"
    }

    override fun setupViews() {
        UiHelper.findChildWidget("gamehelper_pip_close", rootView).setOnClickListener(PipCloseClickListener(this))
        // Skipped when there is no config or no brand file.
        ConfigHolder.config?.pipBrandFile?.let {
            (UiHelper.findChildWidget("gamehelper_pip_brand", rootView) as ImageView).setImageBitmap(BitmapFactory.decodeFile(it.path))
        }
    }
}
