/*
 * Opens the full-size preview of the cover. The detail dialog's bitmap is handed to the preview
 * through a static weak reference just before the preview dialog is shown.
 */
package com.cydator.dialog

import android.view.View
import java.lang.ref.WeakReference

/**
 * 方案详情弹窗中封面缩略图点击逻辑。
 */
class GalleryPreviewClick(private val fragment: SimulateClickPlanDetailDialog) : (View) -> Unit {
    override fun invoke(view: View) {
        val fragmentManager = fragment.activity.fragmentManager
        GalleryPreviewDialog.cachedBitmap = WeakReference(fragment.coverBitmap)
        GalleryPreviewDialog().show(fragmentManager, "gm_gallery_preview")
    }
}
