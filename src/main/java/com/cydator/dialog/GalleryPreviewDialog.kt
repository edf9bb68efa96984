/*
 * Shows the bitmap from cachedBitmap in a full-screen preview inside a transparent, title-less
 * dialog with the system bars hidden. onCreateView inflates the layout, loads the bitmap into the
 * PhotoView and gives it a click listener. onStart sizes the window to the screen and hides the
 * status and navigation bars, through WindowInsetsController on Android 11 and later and through
 * legacy systemUiVisibility flags on older versions.
 */
package com.cydator.dialog

import android.app.DialogFragment
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager

import com.cydator.sdk.feature.photoview.PhotoView
import com.cydator.toast.UiHelper

import java.lang.ref.WeakReference

class GalleryPreviewDialog : DialogFragment() {
    private var rootView: View? = null

    companion object {
        /**
         * Held weakly, so the bitmap can be garbage-collected once nothing else references it; the
         * preview then opens without setting an image.
         */
        var cachedBitmap: WeakReference<Bitmap>? = null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = UiHelper.inflateLayoutView("gamehelper_fragment_gallery_preview")
        val photoView = UiHelper.findWidgetView(rootView!!, "gamehelper_gallery_photoView") as PhotoView
        if (cachedBitmap?.get() != null) {
            photoView.setImageBitmap(cachedBitmap?.get())
        }
        photoView.setOnClickListener(GalleryPhotoClickListener(this))
        dialog.setCanceledOnTouchOutside(true)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog window interact with the input method
        // normally.
        dialog.window!!.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        return rootView
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val controller = dialog.window?.decorView?.windowInsetsController
            controller?.apply {
                hide(WindowInsets.Type.statusBars())
                hide(WindowInsets.Type.navigationBars())
                // Bars hidden this way reappear briefly on an edge swipe and hide again by
                // themselves.
                systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            // IMMERSIVE_STICKY re-hides the bars after a swipe reveals them, and the LAYOUT_ flags
            // let the content draw in the area the bars would take.
            @Suppress("DEPRECATION")
            dialog.window?.decorView?.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_FULLSCREEN
                    )
        }
    }
}
