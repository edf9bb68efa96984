/*
 * Receives ImageLoader's result, posted on the main thread, and stores the compressed file on the
 * publish fragment.
 */
package com.cydator.recordcore

import android.graphics.BitmapFactory
import com.cydator.dialog.ImageBinding
import com.cydator.image.ImageLoader
import com.cydator.toast.UiHelper
import java.io.File

/** A compressed cover: becomes the publish dialog's cover file and preview. */
class ImageResultCallback(private val binding: ImageBinding) : ImageLoader.Callback {
    override fun onSuccess(file: File) {
        binding.publishFragment.cacheFile = file
        // Decodes the whole file again for the preview; if the image view is null, only the file
        // is kept.
        binding.imageView?.setImageBitmap(BitmapFactory.decodeFile(file.path))
    }

    override fun onError(path: String, e: Throwable) {
        // The failing path and the exception are not shown; the user just sees a prompt to pick
        // again.
        UiHelper.showMessage("封面处理失败，请重新选择~", 0, 1)
    }
}
